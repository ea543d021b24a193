package com.st.stm32cube.ide.mcu.cyclomaticcomplexity;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Pin of the view's toolbar: while checked, the view keeps its ELF whatever is selected
 */
public class IgnoreSelectionChangedAction extends Action {

	/**
	 * Construct
	 *
	 * @param text
	 *            text and tool tip of the action
	 */
	public IgnoreSelectionChangedAction(String text) {
		super(text, IAction.AS_CHECK_BOX);
		setToolTipText(text);
	}

	@Override
	public void run() {
		// Read after the toggle, so checked means pinned and selection events are then ignored.
		CyclomaticView.getInstance().setHandleSelectionChangedEvents(!isChecked());
	}
}
