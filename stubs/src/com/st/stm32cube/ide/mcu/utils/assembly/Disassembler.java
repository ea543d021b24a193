// Stand-in for the IDE's disassembler: runs the Arm toolchain's objdump on the ELF.
package com.st.stm32cube.ide.mcu.utils.assembly;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The instructions of an ELF, as {@code arm-none-eabi-objdump -d} prints them
 */
public class Disassembler {

	/**
	 * One instruction
	 */
	public static class InstrRecord {
		public long address;
		/** symbol of the block the instruction is in */
		public String function;
		public String mnemonic;
		public String operands;
	}

	/** "08000010 <main>:" */
	private static final Pattern BLOCK = Pattern.compile("([0-9a-f]+) <(.+)>:"); //$NON-NLS-1$

	/** " 8000012:\tf000 f803 \tbl\t800001c <foo>" */
	private static final Pattern INSTRUCTION = Pattern.compile(" *([0-9a-f]+):\t[^\t]*\t([^\t]+)\t?(.*)"); //$NON-NLS-1$

	private final List<InstrRecord> fInstrRecords = new ArrayList<>();

	/**
	 * Disassemble an ELF
	 *
	 * @param config
	 *            the ELF's build configuration
	 * @param elfPath
	 *            the ELF
	 * @throws IOException
	 *             when objdump is missing or can't read the ELF
	 * @throws InterruptedException
	 *             when interrupted while waiting for objdump
	 */
	public Disassembler(IConfiguration config, String elfPath) throws IOException, InterruptedException {
		Process process = new ProcessBuilder("arm-none-eabi-objdump", "-d", elfPath).redirectErrorStream(true) //$NON-NLS-1$ //$NON-NLS-2$
				.start();
		List<String> lines = new ArrayList<>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			for (String line = out.readLine(); line != null; line = out.readLine()) {
				lines.add(line);
			}
		}
		if (process.waitFor() != 0) {
			throw new IOException(String.join("\n", lines)); //$NON-NLS-1$
		}
		String function = null;
		for (String line : lines) {
			Matcher block = BLOCK.matcher(line);
			Matcher instruction = INSTRUCTION.matcher(line);
			if (block.matches()) {
				function = block.group(2);
			} else if (function != null && instruction.matches()) {
				InstrRecord record = new InstrRecord();
				record.address = Long.parseLong(instruction.group(1), 16);
				record.function = function;
				record.mnemonic = instruction.group(2).trim();
				record.operands = instruction.group(3).trim();
				fInstrRecords.add(record);
			}
		}
	}

	/**
	 * @return one record per instruction
	 */
	public List<InstrRecord> getInstrRecords() {
		return fInstrRecords;
	}
}
