/*
 * Checks which symbols CallGraph.fromInstructions makes nodes of, using hand-built instruction
 * records.
 */
package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.st.stm32cube.ide.mcu.utils.assembly.Disassembler.InstrRecord;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The call graph's rules
 */
public class CallGraphTest {

	@Test
	public void nodesAreTheFunctionsWithCodeAndTheCalledSymbols() {
		// Main calls helper by bl, memcpy by bl with an offset, and a register by blx; the ldr
		// names table only in its comment.
		CallGraph graph = CallGraph.fromInstructions(List.of(
				record(0x8000, "main", "push", "{r7, lr}"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				record(0x8002, "main", "bl", "8010 <helper>"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				record(0x8006, "main", "bl", "8020 <memcpy+0x12>"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				record(0x800a, "main", "blx", "r3"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				record(0x800c, "main", "ldr", "r3, [pc, #4]\t; (8030 <table>)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				record(0x8010, "helper", "bx", "lr"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Main and helper have code; memcpy comes from the call with "+0x12" stripped, blx r3
		// names no symbol, and ldr is not a call, so table is left out.
		assertEquals(Set.of("main", "helper", "memcpy"), graph.getSymbolSet()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Only the four fields that fromInstructions reads are set.
	 */
	private static InstrRecord record(long address, String function, String mnemonic, String operands) {
		InstrRecord record = new InstrRecord();
		record.address = address;
		record.function = function;
		record.mnemonic = mnemonic;
		record.operands = operands;
		return record;
	}
}
