/*
 * Plain holder for a template's id, name, sender email, language and copy flag, with a joined
 * label for display.
 */
package com.renbedex.addDefaultConsent.vo;

import com.renbedex.addDefaultConsent.data.UserData.Language;

public class TemplateVo {
	private String templateId;
	private Language language;
	private String templateName;
	private String senderEmail;
	private boolean isCopy;
	
	/**
	 * Returns the primitive flag boxed, so it is never null and is false until set.
	 */
	public Boolean getIsCopy() {
		return isCopy;
	}

	public void setIsCopy(boolean isCopy) {
		this.isCopy = isCopy;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	
	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	/**
	 * Joins the fields with " : " and no null check, so an id T1, name Intro and sender s give "T1
	 * : Intro : s", and an unset field shows as null.
	 */
	public String getTemplateLabel() {
		return templateId + " : " + templateName + " : " + senderEmail;
	}
	
	
}
