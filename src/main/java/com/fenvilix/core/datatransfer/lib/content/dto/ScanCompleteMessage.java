/*
 * Communication message whose no-argument constructor presets its text to "ScanComplete".
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public class ScanCompleteMessage extends CommMessage
{

	public ScanCompleteMessage()
	{
		super();
		this.setMsg("ScanComplete");
	}
	
	public ScanCompleteMessage(String xml)
	{
		super(xml);
	}
	
}
