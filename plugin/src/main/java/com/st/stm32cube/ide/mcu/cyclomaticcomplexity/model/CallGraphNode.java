package com.st.stm32cube.ide.mcu.cyclomaticcomplexity.model;

/**
 * A function of the ELF's call graph
 */
public class CallGraphNode {
	/** the symbol */
	public String function;
	/** the name as the disassembly prints it, for C the same as the symbol */
	public String functionDemangled;
	/** address of the first instruction, 0 for a callee with no code in the ELF */
	public long address;

	/**
	 * Construct
	 *
	 * @param function
	 *            the symbol
	 * @param address
	 *            address of its first instruction
	 */
	public CallGraphNode(String function, long address) {
		this.function = function;
		// Starts as the symbol itself, which for C is already the printed name.
		this.functionDemangled = function;
		this.address = address;
	}
}
