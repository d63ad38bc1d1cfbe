/*
 * Drives the server's REST API through RestService, using the credential and apiUrl held in
 * UserData, so setUrl and the credential must be set before any call. loadTemplates pages through
 * the account's templates into UserData.templateList. addConsentToTemplate then walks the entries
 * flagged for copying. For each one it uploads a consent document and marks it as the package's
 * consent, reporting success or failure per template to Process3. testConnection probes a
 * system-info endpoint to check the URL and credential.
 */
package com.renbedex.addDefaultConsent.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.addDefaultConsent.App;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.data.UserData.Language;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.view.Process3;
import com.renbedex.addDefaultConsent.vo.AccountVo;
import com.renbedex.addDefaultConsent.vo.ConsentVo;
import com.renbedex.addDefaultConsent.vo.HttpEntity;
import com.renbedex.addDefaultConsent.vo.TemplateVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class OssService {

	private static OssService ossService;

	private OssService() {
	}

	/**
	 * The instance has no fields of its own, and every method works on the static state in
	 * UserData.
	 */
	public static OssService getInstance() {
		return ossService == null ? new OssService() : ossService;
	}

	public HttpEntity testConnection() throws Exception {
		return RestService.getInstance()
				.doGet(UserData.apiUrl + "/sysinfo/", UserData.ownerCredential);
	}

	/**
	 * Only templates whose isCopy flag is true are processed. A failure on one template is
	 * recorded with its message between separator lines, and the loop continues with the rest.
	 */
	public void addConsentToTemplate(Process3 process3) {
		System.out.println(UserData.templateList);
		UserData.templateList.values().stream().filter(x -> x.getIsCopy()).forEach(x -> {
			try {
				addDefaultConsent(x.getTemplateId(), x.getLanguage());
				process3.setCopyStatus(x.getTemplateId(), true);
			} catch (Exception e) {
				e.printStackTrace();
				process3.setCopyStatus(x.getTemplateId(), false);
				process3.addErrMsg("===========");
				process3.addErrMsg(e.getMessage());
				process3.addErrMsg("===========");
			}
		});

	}

	/**
	 * Picks the file to upload. When isDefaultConsent is false, it tries the custom file for the
	 * template's language, then the custom English file, then the bundled document. The bundled
	 * choice is French only for code "fr" and English for any other language. For example, a
	 * German template with only an English custom file gets that English file. Custom files are
	 * read from disk, bundled ones from the classpath.
	 */
	private void addDefaultConsent(String packageId, Language language) throws Exception {
		String fileName;
		String filePath;
		byte[] fileContent;

		if (!UserData.isDefaultConsent) {

			if (UserData.customDefaultPath.containsKey(language)) {

				ConsentVo consentVo = UserData.customDefaultPath.get(language);

				fileName = consentVo.getFileName();
				filePath = consentVo.getFilePath();
				fileContent = Files.readAllBytes(new File(filePath).toPath());

			} else if (UserData.customDefaultPath.containsKey(Language.English)) {

				ConsentVo consentVo = UserData.customDefaultPath.get(Language.English);

				fileName = consentVo.getFileName();
				filePath = consentVo.getFilePath();
				fileContent = Files.readAllBytes(new File(filePath).toPath());

			} else {

				boolean isFrench = language.getShortName().equals("fr");

				filePath = isFrench ? UserData.docPath_fr : UserData.docPath_en;
				fileName = isFrench ? UserData.docName_fr : UserData.docName_en;

				InputStream is = App.class.getResourceAsStream(filePath);
				fileContent = StringUtil.toByteArray(is);
			}
		} else {
			boolean isFrench = language.getShortName().equals("fr");

			filePath = isFrench ? UserData.docPath_fr : UserData.docPath_en;
			fileName = isFrench ? UserData.docName_fr : UserData.docName_en;

			InputStream is = App.class.getResourceAsStream(filePath);
			fileContent = StringUtil.toByteArray(is);
		}

		AccountVo ownerCredential = UserData.ownerCredential;

		// Uploads the bytes together with metadata that fixes the document id to "default-consent"
		// and uses fileName as its display name.
		HttpEntity uploadResponse = RestService.getInstance()
				.doPostDocument(
						UserData.apiUrl + "/packages/" + packageId + "/documents",
						ownerCredential,
						fileContent,
						fileName,
						"{\"id\":\"default-consent\",\"name\":\"" + fileName + "\"}");

		System.out.println(
				"file name: " + fileName + "; file path: " + filePath);

		System.out.println(uploadResponse.getHttpStatus());

		// The consent flag is set only after the upload succeeds, because the PUT refers to the
		// uploaded document's id.
		if (!uploadResponse.isSuccess()) {
			throw new RuntimeException("Fail to add consent document to template: " + packageId);
		}

		// Points the package's consent field at the document id given in the upload above.
		HttpEntity consentResponse = RestService.getInstance()
				.doPut(UserData.apiUrl + "/packages/" + packageId, ownerCredential,
						"{\"consent\":\"default-consent\"}");

		System.out.println(consentResponse.getHttpStatus());

		if (!consentResponse.isSuccess()) {
			throw new RuntimeException(
					"Fail to mark document as consent document, at template: " + packageId);
		}
	}

	/**
	 * Requests pages of 100 by 1-based range, taking the total from the first page only. For
	 * example, a count of 250 gives requests for 1–100, 101–200 and 201–300, the last of which
	 * returns 50 entries. curCount then reaches 250 and the loop ends.
	 */
	public void loadTemplates() throws JSONException, IOException {
		AccountVo ownerCredential = UserData.ownerCredential;

		int totalCount = -1;
		int curCount = 0;

		do {
			// fetch the next page of up to 100 templates
			HttpEntity response = RestService.getInstance()
					.doGet(UserData.apiUrl + "/packages?type=TEMPLATE&from=" + (curCount + 1) + "&to="
							+ (curCount + 100), ownerCredential);

			// A failed response, on the first page or a later one, ends loading with an error.
			if (response.isSuccess()) {
				JSONObject responseJSON = response.getResponseJSON();

				// Only the first successful page sets totalCount, and later pages keep that value.
				totalCount = (totalCount == -1) ? responseJSON.getIntValue("count") : totalCount;

				JSONArray templatesArray = responseJSON.getJSONArray("results");

				// An empty page ends the loop even if fewer than totalCount templates have
				// arrived, so the loop cannot repeat the same range forever.
				if (templatesArray.isEmpty()) {
					break;
				}

				curCount += templatesArray.size();

				for (int index = 0; index < templatesArray.size(); index++) {
					JSONObject jsonObject = templatesArray.getJSONObject(index);
					TemplateVo templateVo = new TemplateVo();

					String language = jsonObject.getString("language");

					// An unrecognised language is stored as English, which also decides which
					// bundled consent document is used later.
					Language languageEnum = (Language.findByShortName(language) == null)
							? Language.English
							: Language.findByShortName(language);

					templateVo.setTemplateId(jsonObject.getString("id"));
					templateVo.setTemplateName(jsonObject.getString("name"));
					templateVo.setLanguage(languageEnum);
					templateVo.setSenderEmail(jsonObject.getJSONObject("sender").getString("email"));

					UserData.templateList.put(jsonObject.getString("id"), templateVo);
				}
			} else {
				throw new IOException("Fail to load templates from " + (curCount + 1)
						+ ", HTTP status: " + response.getHttpStatus());
			}
		} while (curCount < totalCount);
	}

}
