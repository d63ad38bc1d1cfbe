/*
 * Builds the consent step of a multi-screen flow as a Swing panel. The user either keeps the
 * default consent or adds rows, and each row pairs a language with a chosen file. Choices go
 * straight into static UserData state: the radio buttons set isDefaultConsent, and each row's file
 * is stored in customDefaultPath as a ConsentVo under that row's language. The entry moves when
 * the row's language changes and is dropped when the row is removed. Rows sit in an absolutely
 * laid out panel inside a scroll pane, where panelY and panelList keep them stacked and removed
 * from the bottom, while Back and Next swap the main frame through App.
 */
package com.renbedex.addDefaultConsent.view;

import com.renbedex.addDefaultConsent.App;
import com.renbedex.addDefaultConsent.data.UserData;
import com.renbedex.addDefaultConsent.data.UserData.Language;
import com.renbedex.addDefaultConsent.utils.StringUtil;
import com.renbedex.addDefaultConsent.vo.ConsentVo;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class Process2 {
	/**
	 * For the option buttons
	 */
	private JRadioButton defaultConsentRadio;
	private JRadioButton customConsentRadio;
	
	private JButton btnAdd;
	private JButton btnDelete;
	private JButton btnBack;
	private JButton btnNext;
	
	private JScrollPane scrollPane;
	/**
	 * For the inner scroll
	 */
	private JPanel panel;
	
	/**
	 * Y position for the next row, kept equal to 47 plus 94 times the row count. It starts below
	 * the header labels and is 141 after initialize adds the first row.
	 */
	private int panelY = 47;
	private final int panelHeight = 94;
	
	private JPanel frame;

	/**
	 * Rows in stacking order; removeLanguagePanel always takes the last one, which keeps this list
	 * in step with panelY.
	 */
	private List<JPanel> panelList = new ArrayList<JPanel>();
	private String errorMsg;
	
	/**
	 * Getter and Setter region
	 */
	public JRadioButton getDefaultConsentRadio() {
		return defaultConsentRadio;
	}

	public JRadioButton getCustomConsentRadio() {
		return customConsentRadio;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public JPanel getPanel() {
		return panel;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * Builds every component at once, including one empty row, so getFrame can be shown right
	 * after construction.
	 */
	public Process2() {
		initialize();
	}

	private Process2 getInstance() {
		return this;
	}

	public JPanel getFrame() {
		return frame;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	private void initialize() {
		
		frame = new JPanel();
		frame.setBounds(100, 100, 800, 700);
		frame.setLayout(null);
		
		JLabel lblDoYouWant = new JLabel("How you want to add your consent?");
		lblDoYouWant.setBounds(67, 51, 217, 14);
		frame.add(lblDoYouWant);
		
		defaultConsentRadio = new JRadioButton("Revert Default Cosent");
		// The default choice starts selected and the custom controls start hidden to match it.
		defaultConsentRadio.setSelected(true);
		defaultConsentRadio.setBounds(67, 72, 149, 23);
		// The two radios share no ButtonGroup, so each listener selects itself and clears the
		// other, then shows or hides the row controls and sets the shared flag.
		defaultConsentRadio.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				defaultConsentRadio.setSelected(true);
				customConsentRadio.setSelected(false);
				
				scrollPane.setVisible(false);
				btnDelete.setVisible(false);
				btnAdd.setVisible(false);
				
				UserData.isDefaultConsent = true;
			}
		});
		frame.add(defaultConsentRadio);
		
		customConsentRadio = new JRadioButton("Upload Customized Consent");
		customConsentRadio.setBounds(67, 105, 385, 23);
		customConsentRadio.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				defaultConsentRadio.setSelected(false);
				customConsentRadio.setSelected(true);
				
				scrollPane.setVisible(true);
				btnDelete.setVisible(true);
				btnAdd.setVisible(true);
				
				UserData.isDefaultConsent = false;
			}
		});
		frame.add(customConsentRadio);
		
		scrollPane = new JScrollPane();
		scrollPane.setBounds(30, 135, 698, 540);
		scrollPane.setVisible(false);
		frame.add(scrollPane);
		
		panel = new JPanel();
		scrollPane.setViewportView(panel);
		
		// With a null layout, rows are placed only by explicit bounds, and the scroll extent comes
		// only from setPreferredSize.
		panel.setLayout(null);
		
		JLabel lblLanguage = new JLabel("Language");
		lblLanguage.setBounds(43, 11, 149, 27);
		panel.add(lblLanguage);
		
		JLabel lblFilePath = new JLabel("File Path");
		lblFilePath.setBounds(350, 11, 149, 27);
		panel.add(lblFilePath);
		
		// Starts the list with one empty row at y 47.
		createLanguagePanel();
				
		btnBack = new JButton("<< Back");
		btnBack.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				App.setMainFrame(App.process1.getFrame());
			}
		});
		btnBack.setBounds(567, 40, 103, 38);
		frame.add(btnBack);
		
		btnNext = new JButton("Next >>");
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				App.setMainFrame(App.process3.getFrame());
				System.out.println(UserData.customDefaultPath);
			}
		});
		btnNext.setBounds(667, 40, 103, 38);
		frame.add(btnNext);
		
		btnAdd = new JButton("+");
		btnAdd.setMargin(new Insets(0, 0, 0, 0));
		btnAdd.setVisible(false);
		btnAdd.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				createLanguagePanel();
				System.out.println(UserData.customDefaultPath);
			}
		});
		btnAdd.setBounds(738, 267, 52, 44);
		frame.add(btnAdd);
		
		btnDelete = new JButton("-");
		btnDelete.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				removeLanguagePanel();
				System.out.println(UserData.customDefaultPath);
			}
		});
		btnDelete.setMargin(new Insets(0, 0, 0, 0));
		btnDelete.setBounds(738, 350, 52, 44);
		btnDelete.setVisible(false);
		frame.add(btnDelete);
		
	}
	
	/**
	 * Removes only the bottom row. If its path label shows a file, that language's entry is
	 * dropped from customDefaultPath first, so no stored file outlives its row; a row without a
	 * file leaves the map alone. With no rows, nothing changes.
	 */
	private void removeLanguagePanel() {
		panel.setVisible(false);
		int size = 0;
		if ((size = panelList.size()) > 0) {
			JPanel jPanel = panelList.get(size - 1);
			JLabel jLabel = (JLabel)jPanel.getClientProperty("languagePath");
			if (!jLabel.getText().equals("")) {
				JComboBox comboBox = (JComboBox)jPanel.getClientProperty("languageCombo");
				String selectedItem =  (String) comboBox.getSelectedItem();
				Language language = Language.valueOf(selectedItem);
				UserData.customDefaultPath.remove(language);
				System.out.println(UserData.customDefaultPath);
			}
				
			panel.remove(jPanel);
			panelList.remove(size - 1);
			// Keeps panelY in step with the rows. For example, with two rows it goes from 235 back
			// to 141, giving a preferred height of 171.
			panelY -= panelHeight;
			panel.setPreferredSize(new Dimension(scrollPane.getWidth() - 30, panelY + 30));
		}
		panel.setVisible(true);
	}
	
	private void showLanguageInUse(Language language) {
		JOptionPane.showMessageDialog(frame,
				"Another row already has a file for " + language + ". Please choose another language.",
				"Language In Use",
				JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Appends a row at panelY and grows panelY and the preferred size by one row height. The row
	 * keeps its path label, combo and last committed combo index as client properties, which
	 * removeLanguagePanel and the row's listeners read back.
	 */
	private JPanel createLanguagePanel() {
		panel.setVisible(false);
		JPanel languagePanel = new JPanel();
		languagePanel.setBounds(10, panelY, 676, panelHeight);
		panelY += panelHeight;
		languagePanel.setLayout(null);
		// Index of the language under which the row's file is stored. When the listener runs, the
		// combo already shows the new item, so this is the only record of the old one.
		languagePanel.putClientProperty("languageChoice", 0);
		
		JLabel lblLanguagePath = new JLabel("");
		lblLanguagePath.setBounds(10, 46, 656, 37);
		languagePanel.putClientProperty("languagePath", lblLanguagePath);
		languagePanel.add(lblLanguagePath);
		
		// Item strings are passed to Language.valueOf, so they must be exact constant names.
		JComboBox comboBox = new JComboBox<String>(StringUtil.getNames(Language.class));
		comboBox.setBounds(10, 11, 114, 27);
		languagePanel.add(comboBox);
		languagePanel.putClientProperty("languageCombo", comboBox);
		
		comboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Once a file is chosen, changing the language moves the stored ConsentVo from the
				// previously selected language key to the new one, unless another row's file
				// already stands under the new one: then the row goes back to its language.
				if (!lblLanguagePath.getText().equals("")) {
					String selectedItem = (String) comboBox.getItemAt((Integer)languagePanel.getClientProperty("languageChoice"));
					System.out.println("selectedItem: " + selectedItem);
					
					Language language = Language.valueOf(selectedItem);
					Language newLanguage = Language.valueOf((String) comboBox.getSelectedItem());
					// A move onto a language whose file belongs to another row is refused before
					// anything is removed, and languageChoice keeps its old value.
					if (newLanguage != language && UserData.customDefaultPath.containsKey(newLanguage)) {
						// If this reset fires the listener again, the old and new language match,
						// so the entry is removed and put back unchanged.
						comboBox.setSelectedItem(selectedItem);
						showLanguageInUse(newLanguage);
						return;
					}
					// The ConsentVo keeps its name and path; only its key changes.
					ConsentVo consentVo = UserData.customDefaultPath.remove(language);
					
					selectedItem =  (String) comboBox.getSelectedItem();
					language = Language.valueOf(selectedItem);
					UserData.customDefaultPath.put(language, consentVo);
				} 
				System.out.println("selected index: " + comboBox.getSelectedIndex());
				// Records the committed index for the next change, for rows with or without a
				// file.
				languagePanel.putClientProperty("languageChoice", comboBox.getSelectedIndex());
				System.out.println(UserData.customDefaultPath);
			}
		});
		
		JButton btnChooseFile = new JButton("Choose File");
		btnChooseFile.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc= new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		        int returnVal= fc.showOpenDialog(getFrame());
		        if ( returnVal==JFileChooser.APPROVE_OPTION) {
		        	File file = fc.getSelectedFile();
		        	// validate the file extension
		        	String extension = "";
		        	String fileName = "";
		        	// The extension keeps its dot: report.pdf gives extension .pdf and name
		        	// report. A name with no dot, or one starting with a dot such as .pdf, leaves
		        	// both empty and passes only if allowedType contains the empty string.
		        	int dotIndex = file.getName().lastIndexOf('.');
		        	if (dotIndex > 0) {
		        		extension = file.getName().substring(dotIndex);
		        		fileName = file.getName().substring(0, dotIndex);
		        	}
		        	if (!UserData.allowedType.contains(extension)) {
		        		JOptionPane.showMessageDialog(frame,
		        			    "<html>Please choose a valid file, within below extensions:<br>" + UserData.allowedType + "</html>",
		        			    "Wrong File Type",
		        			    JOptionPane.ERROR_MESSAGE);
		        		return;
		        	}
		        	// store default path
		        	String selectedItem =  (String) comboBox.getSelectedItem();
					Language language = Language.valueOf(selectedItem);
					// A row without a file may not take another row's file for the same language.
					if (lblLanguagePath.getText().equals("") && UserData.customDefaultPath.containsKey(language)) {
						showLanguageInUse(language);
						return;
					}
		        	UserData.customDefaultPath.put(language, new ConsentVo(fileName, file.getAbsolutePath()));
		        	// Non-empty label text marks the row as having a file; the combo listener and
		        	// removeLanguagePanel test for exactly that.
		        	lblLanguagePath.setText("<html><p>" + file.getAbsolutePath() + "</p></html>");
		        } else {
		        	System.out.println("open canceled");
		        }
			}
		});
		btnChooseFile.setBounds(308, 11, 114, 27);
		languagePanel.add(btnChooseFile);
		System.out.println(panelY);
		// The width is 668, taken from the 698-wide scroll pane, and the extra 30 in height leaves
		// space below the last row.
		panel.setPreferredSize(new Dimension(scrollPane.getWidth() - 30, panelY + 30));
		panelList.add(languagePanel);
		panel.add(languagePanel);
		panel.setVisible(true);
		return languagePanel;
	}
}
