package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model;

import com.st.stm32cube.ide.mcu.utils.assembly.Disassembler.InstrRecord;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The functions of an ELF and those its code calls, built from its disassembly
 */
public class CallGraph {

	/**
	 * Symbol named by a call's operand, e.g. "8000010 <HAL_Init>" or "<foo+0x12>"
	 */
	private static final Pattern CALLEE = Pattern.compile("<([^>+]+)(\\+0x[0-9a-fA-F]+)?>"); //$NON-NLS-1$

	/**
	 * Linked, so the symbol set keeps first-seen order: functions with code in instruction order,
	 * then callees that have no code.
	 */
	private final Map<String, CallGraphNode> fNodes = new LinkedHashMap<>();

	/**
	 * Build the graph: one node per function that has instructions and per symbol that a call
	 * names
	 *
	 * @param records
	 *            the ELF's instructions
	 * @return the call graph
	 */
	public static CallGraph fromInstructions(List<InstrRecord> records) {
		CallGraph graph = new CallGraph();
		// The first instruction of a function gives its address.
		for (InstrRecord record : records) {
			// putIfAbsent keeps the first record's address, and a later record of the same
			// function changes nothing.
			graph.fNodes.putIfAbsent(record.function, new CallGraphNode(record.function, record.address));
		}
		// Callees are added after, so that a function with code keeps its own address.
		for (InstrRecord record : records) {
			// Only bl and blx count as calls. A blx through a register names no symbol, so the
			// pattern finds nothing and no node is added.
			if ("bl".equals(record.mnemonic) || "blx".equals(record.mnemonic)) { //$NON-NLS-1$ //$NON-NLS-2$
				Matcher m = CALLEE.matcher(record.operands);
				if (m.find()) {
					// Group 1 leaves out the offset, so "<memcpy+0x12>" gives memcpy. A callee
					// already present keeps its address.
					graph.fNodes.putIfAbsent(m.group(1), new CallGraphNode(m.group(1), 0L));
				}
			}
		}
		return graph;
	}

	/**
	 * @return the names of all functions of the graph
	 */
	public Set<String> getSymbolSet() {
		// A live view of the map's keys, not a copy.
		return fNodes.keySet();
	}
}
