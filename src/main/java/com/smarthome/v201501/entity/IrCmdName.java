/*
 * Wraps one command name, given at construction and replaceable through the setter.
 */
package com.smarthome.v201501.entity;

public class IrCmdName implements Cloneable{
	public IrCmdName(String cmdName) {
		super();
		this.cmdName = cmdName;
	}
	private String cmdName;

	
	public String getCmdName() {
		return cmdName;
	}


	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}

	@Override
	protected Object clone() {
		IrCmdName stu = null;
		try{
			// super.clone copies the reference, so the copy shares the same name String.
			stu = (IrCmdName)super.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return stu;
	}

}
