package com.teldatec.cdn.activity.menu.bean;

/**
 * Holds the data for one menu entry. Every field is an int, so the label, logos and content
 * activity are held as numeric references rather than loaded text or images; nothing here checks
 * that they are valid.
 */
public class MenuItem {
	private int contentActivity;
	private int label;
	private int logoId;
	/**
	 * Logo to show in place of logoId while this entry is selected.
	 */
	private int selectedLogoId;		

	public MenuItem(int contentActivity, int label, int logoId, int selectedLogoId) {
		this.contentActivity = contentActivity;
		this.label = label;
		this.logoId = logoId;
		this.selectedLogoId = selectedLogoId;
	}

	/**
	 * @return the contentActivity
	 */
	public int getContentActivity() {
		return contentActivity;
	}

	/**
	 * @return the label
	 */
	public int getLabel() {
		return label;
	}

	/**
	 * @return the logoId
	 */
	public int getLogoId() {
		return logoId;
	}

	/**
	 * @return the selectedLogoId
	 */
	public int getSelectedLogoId() {
		return selectedLogoId;
	}

	/**
	 * @param contentActivity the contentActivity to set
	 */
	public void setContentActivity(int contentActivity) {
		this.contentActivity = contentActivity;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(int label) {
		this.label = label;
	}

	/**
	 * @param logoId the logoId to set
	 */
	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}

	/**
	 * @param selectedLogoId the selectedLogoId to set
	 */
	public void setSelectedLogoId(int selectedLogoId) {
		this.selectedLogoId = selectedLogoId;
	}

	

}
