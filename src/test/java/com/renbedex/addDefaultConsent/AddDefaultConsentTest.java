/*
 * Runs the service classes and step 3's panel against an in-process EsignServer on a free
 * localhost port. The tests cover login by key and by password, paged template loading with
 * language mapping, and uploads of bundled or custom consent documents. Each test calls start,
 * which builds the server's account, points UserData at it and sets the owner key. reset clears
 * the static UserData before each test, and stopServer shuts the server down afterwards.
 */
package com.renbedex.addDefaultConsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.data.UserData.Language;
import com.renbedex.addDefaultConsent.service.OssService;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.view.Process3;
import com.renbedex.addDefaultConsent.vo.AccountVo;
import com.renbedex.addDefaultConsent.vo.ConsentVo;
import com.renbedex.addDefaultConsent.vo.HttpEntity;
import com.renbedex.addDefaultConsent.vo.TemplateVo;

import esign.EsignServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the tool against the server stand-in in stubs/, through the classes that the steps
 * call.
 */
public class AddDefaultConsentTest {

	/**
	 * Holds the custom consent files and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EsignServer server;

	/**
	 * UserData is static and shared across tests, so without this reset one test's templates and
	 * settings would carry into the next.
	 */
	@Before
	public void reset() {
		UserData.templateList.clear();
		UserData.customDefaultPath.clear();
		UserData.isDefaultConsent = true;
		UserData.ownerCredential = new AccountVo();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void connectsWithApiKey() throws Exception {
		start();
		UserData.ownerCredential = new AccountVo("key-1");
		// key-1 matches the apiKey that start puts into the account.
		assertTrue(OssService.getInstance().testConnection().isSuccess());

		UserData.ownerCredential = new AccountVo("key-2");
		HttpEntity refused = OssService.getInstance().testConnection();
		assertFalse(refused.isSuccess());
		// The message comes from the server's error JSON, which RestService reads from the error
		// stream.
		assertEquals("Unauthorized", refused.getResponseJSON().getString("message"));
	}

	@Test
	public void connectsWithUsernameAndPassword() throws Exception {
		start();
		UserData.ownerCredential = new AccountVo("owner", "secret");
		assertTrue(OssService.getInstance().testConnection().isSuccess());

		// A wrong password gets a 401 at login, and the constructor turns that into an exception.
		assertThrows(Exception.class, () -> new AccountVo("owner", "wrong"));
	}

	@Test(timeout = 10000)
	public void loadsEveryPageAndMapsLanguages() throws Exception {
		// Languages cycle by index mod 5: t145 gives 0, so "fr"; t1 gives "de"; t2's unknown "xx"
		// and t3's null are both expected to map to English; t4 gives "pl".
		String[] languages = { "fr", "de", "xx", null, "pl" };
		JSONObject[] templates = new JSONObject[150];
		for (int i = 0; i < templates.length; i++) {
			templates[i] = template("t" + i, languages[i % languages.length]);
		}
		start(templates);

		OssService.getInstance().loadTemplates();

		assertEquals(150, UserData.templateList.size());
		assertEquals(Language.French, UserData.templateList.get("t145").getLanguage());
		assertEquals(Language.German, UserData.templateList.get("t1").getLanguage());
		assertEquals(Language.English, UserData.templateList.get("t2").getLanguage());
		assertEquals(Language.English, UserData.templateList.get("t3").getLanguage());
		assertEquals(Language.Polish, UserData.templateList.get("t4").getLanguage());

		// Every page request whose from is 101 or more now answers 503. The assertion expects
		// loadTemplates to reach such a page and surface the failure as an IOException.
		server.failFrom = 101;
		assertThrows(IOException.class, () -> OssService.getInstance().loadTemplates());
	}

	@Test
	public void addsBundledConsentByLanguageToTickedTemplates() throws Exception {
		start(template("en1", "en"), template("fr1", "fr"), template("de1", "de"),
				template("skip1", "fr"));
		// gone1 exists only in templateList and not on the server, so its upload gets a 404 and
		// its row is expected to show Fail.
		TemplateVo unknown = new TemplateVo();
		unknown.setTemplateId("gone1");
		unknown.setLanguage(Language.English);
		UserData.templateList.put("gone1", unknown);
		Process3 process3 = loadAndTick("en1", "fr1", "de1", "gone1");

		OssService.getInstance().addConsentToTemplate(process3);

		assertUploaded("en1", UserData.docName_en, bundledSize(UserData.docPath_en));
		// No German document is expected; the German template receives the English bundled file.
		assertUploaded("de1", UserData.docName_en, bundledSize(UserData.docPath_en));
		assertUploaded("fr1", UserData.docName_fr, bundledSize(UserData.docPath_fr));
		assertEquals("Success", status(process3, "fr1"));
		assertFalse(server.documents.containsKey("skip1"));
		// An unticked row keeps its empty label and gets no upload.
		assertEquals("", status(process3, "skip1"));
		assertEquals("Fail", status(process3, "gone1"));
		String errors = components(process3.getFrame(), JTextArea.class).get(0).getText();
		// Passing errors as the message shows the collected text if the assertion fails.
		assertTrue(errors, errors.contains("gone1"));
	}

	@Test
	public void addsCustomConsentForLanguageElseEnglish() throws Exception {
		UserData.isDefaultConsent = false;
		UserData.customDefaultPath.put(Language.English, new ConsentVo("en-consent", file("en.txt", "en")));
		UserData.customDefaultPath.put(Language.French, new ConsentVo("fr-consent", file("fr.txt", "french")));
		start(template("fr1", "fr"), template("de1", "de"));
		Process3 process3 = loadAndTick("fr1", "de1");

		OssService.getInstance().addConsentToTemplate(process3);

		// 6 and 2 are the byte lengths of "french" and "en". de1 has no German entry, so English
		// is used.
		assertUploaded("fr1", "fr-consent", 6);
		assertUploaded("de1", "en-consent", 2);
	}

	private void start(JSONObject... templates) throws Exception {
		JSONObject account = new JSONObject();
		account.put("apiKey", "key-1");
		account.put("username", "owner");
		account.put("password", "secret");
		// The cast makes asList return a List<Object>, the type the JSONArray constructor takes.
		account.put("templates", new JSONArray(Arrays.asList((Object[]) templates)));
		server = new EsignServer(account);
		// Port 0 lets the server pick a free port, and start answers the port it chose.
		UserData.setUrl("http://localhost:" + server.start(0) + "/");
		UserData.ownerCredential = new AccountVo("key-1");
	}

	private static JSONObject template(String id, String language) {
		JSONObject sender = new JSONObject();
		sender.put("email", "sender@example.com");
		JSONObject template = new JSONObject();
		template.put("id", id);
		template.put("name", "Template " + id);
		template.put("language", language);
		template.put("sender", sender);
		return template;
	}

	/** Clicks step 3's Load Templates, waits for it, then ticks the rows of the ids. */
	private static Process3 loadAndTick(String... ids) throws Exception {
		Process3 process3 = new Process3();
		AbstractButton load = components(process3.getFrame(), AbstractButton.class).stream()
				.filter(b -> b.getText().equals("Load Templates")).findFirst().get();
		// doClick runs the listener on this thread, which disables Load before the worker starts.
		// The loop then polls for at most 500 × 20 ms, or 10 seconds.
		load.doClick();
		for (int i = 0; i < 500 && !load.isEnabled(); i++) {
			Thread.sleep(20);
		}
		for (String id : ids) {
			// Each click flips a box that starts unticked, so the template's copy flag becomes
			// true.
			row(process3, id).doClick();
		}
		return process3;
	}

	private static JCheckBox row(Process3 process3, String id) {
		return components(process3.getFrame(), JCheckBox.class).stream()
				.filter(box -> box.getText().startsWith(id + " : ")).findFirst().get();
	}

	private static String status(Process3 process3, String id) {
		// Index 1 is the status label, the second component added to each row after its check box.
		return ((JLabel) row(process3, id).getParent().getComponent(1)).getText();
	}

	/**
	 * Searches depth-first, so components inside nested containers such as the scroll pane's
	 * viewport are found too.
	 */
	private static <T> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

	private void assertUploaded(String packageId, String name, int size) {
		// The document must be stored under id default-consent, and the package's consent must
		// point at that id.
		JSONObject document = server.documents.get(packageId).get("default-consent");
		assertEquals(name, document.getString("name"));
		assertEquals(size, document.getIntValue("size"));
		assertEquals("default-consent", server.consents.get(packageId));
	}

	private static int bundledSize(String path) throws Exception {
		// Loads the bundled file through App's class loader, so the size matches the bytes the
		// server counted on upload.
		return StringUtil.toByteArray(App.class.getResourceAsStream(path)).length;
	}

	private String file(String name, String content) throws Exception {
		File file = folder.newFile(name);
		// getBytes uses the platform charset, but ASCII content keeps the byte count equal to the
		// string length.
		Files.write(file.toPath(), content.getBytes());
		return file.getAbsolutePath();
	}
}
