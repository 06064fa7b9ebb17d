/*
 * Communication message whose no-argument constructor presets its text to "TransferComplete".
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public class TransferCompleteMessage extends CommMessage
{

	public TransferCompleteMessage()
	{
		super();
		this.setMsg("TransferComplete");
	}
	
	public TransferCompleteMessage(String xml)
	{
		super(xml);
	}
	
	
}
