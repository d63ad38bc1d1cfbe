/*
 * Holds application-wide state in static fields that the views and the service read and write
 * directly. This state covers the account credential, the server URLs, the consent choice with
 * optional per-language custom files, the bundled default document names and classpath paths, the
 * allowed upload extensions, and the loaded templates keyed by id.
 */
package com.renbedex.addDefaultConsent.data;

import com.renbedex.addDefaultConsent.vo.AccountVo;
import com.renbedex.addDefaultConsent.vo.ConsentVo;
import com.renbedex.addDefaultConsent.vo.TemplateVo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserData {

	/**
	 * The short codes are matched against the "language" value of each template returned by the
	 * server.
	 */
	public enum Language {
		English("en"), French("fr"), Spanish("es"), German("de"), Italian("it"), Danish("da"), Dutch(
				"nl"), Portuguese("pt"), Polish("pl"), ChineseSimplified("zh-CN"), ChineseTraditional(
						"zh-TW"), Japanese("ja"), Korean("ko"), Greek("el");

		private String shortName;

		public String getShortName() {
			return shortName;
		}

		/**
		 * Enum constants are shared, so changing a short name affects every later lookup.
		 */
		public void setShortName(String shortName) {
			this.shortName = shortName;
		}

		private Language(String shortName) {
			this.shortName = shortName;
		}

		/**
		 * Does a linear scan with equals on the stored code, so an unknown or null code returns
		 * null, and callers fall back to English.
		 */
		public static Language findByShortName(String abbr) {
			for (Language v : values()) {
				if (v.getShortName().equals(abbr)) {
					return v;
				}
			}
			return null;
		}
	}

	/*****
	 * owner credential
	 */
	public static AccountVo ownerCredential = new AccountVo();

	/****
	 * base URL - with "/" at the end
	 */
	public static String baseUrl;
	public static String apiUrl;

	/***
	 * set URL
	 */
	public static void setUrl(String url) {
		// Appends "api" with no separator, so the argument must end with "/": for example, "X/"
		// gives apiUrl "X/api".
		baseUrl = url;
		apiUrl = baseUrl + "api";
	}

	/**
	 * user setting on the consent doc
	 */
	public static boolean isDefaultConsent = true;
	/**
	 * Maps a language to a user-chosen consent file. It is read only when isDefaultConsent is
	 * false.
	 */
	public static Map<UserData.Language, ConsentVo> customDefaultPath = new HashMap<>();

	public static final String docName_en = "Electronic Disclosures and Signatures Consent";
	/**
	 * These paths are classpath resources read with getResourceAsStream, not file-system paths.
	 */
	public static final String docPath_en = "/docs/Electronic Disclosures and Signatures Consent.pdf";

	public static final String docName_fr = "Consentement de signature en ligne";
	public static final String docPath_fr = "/docs/Consentement de signature en ligne.pdf";

	/**
	 * doc allow type
	 */
	public static final Set<String> allowedType = new HashSet<String>() {
		{
			add(".pdf");
			add(".doc");
			add(".docx");
			add(".odt");
			add(".txt");
			add(".rtf");
		}
	};

	/***
	 * store template list
	 */
	public static Map<String, TemplateVo> templateList = new HashMap<>();
}
