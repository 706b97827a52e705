/*
 * Holds one row of Table[0] unchanged after construction, built by MH_ChMH.query from the columns
 * in table order. tid is stored but has no getter, so readers see only the id and the text fields.
 */
package com.app.chmedicinehealth.node;

/** One remedy record. */
public class FindItemNode {

	private final int id, tid;
	private final String title, formula, usage, application, file4;

	public FindItemNode(int id, int tid, String title, String formula, String usage, String application, String file4) {
		this.id = id;
		this.tid = tid;
		this.title = title;
		this.formula = formula;
		this.usage = usage;
		this.application = application;
		this.file4 = file4;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFormula() {
		return formula;
	}

	public String getUsage() {
		return usage;
	}

	public String getApplication() {
		return application;
	}

	public String getFile4() {
		return file4;
	}
}
