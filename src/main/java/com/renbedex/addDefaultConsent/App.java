/*
 * Builds the main window on the Swing event thread and creates the three step panels once, keeping
 * them in static fields so any panel can reach the others. Navigation works by swapping the
 * window's content pane through setMainFrame, starting with the first step's panel.
 */
package com.renbedex.addDefaultConsent;

import com.renbedex.addDefaultConsent.view.Process1;
import com.renbedex.addDefaultConsent.view.Process2;
import com.renbedex.addDefaultConsent.view.Process3;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class App {

	private static JFrame mainFrame;

	public static Process1 process1;
	public static Process2 process2;
	public static Process3 process3;

	/**
	 * Hides the current pane, installs the given one and shows it. The constructor must have run
	 * first, because mainFrame is assigned only there.
	 */
	public static void setMainFrame(JPanel frame) {
		mainFrame.getContentPane().setVisible(false);
		mainFrame.setContentPane(frame);
		mainFrame.getContentPane().setVisible(true);
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Component creation is queued onto the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new App();
					mainFrame.setVisible(true);
				} catch (Exception e) {
					// Any failure here, such as the icon read throwing IOException, is only
					// printed, and the window is never shown.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 * @throws IOException 
	 */
	public App() throws IOException {

		mainFrame = new JFrame();
		mainFrame.setBounds(100, 100, 850, 750);
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainFrame.getContentPane().setLayout(null);

		// A missing icon resource makes the read fail, which aborts construction.
		InputStream is = App.class.getResourceAsStream("/img/favicon.775850b.ico");
		BufferedImage image = ImageIO.read(is);
		mainFrame.setIconImage(image);
		mainFrame.setTitle("OneSpan Sign - Add Default Consent Tool - v1.0.3");

		// All panels are built up front, so each keeps its field values while the user moves
		// between steps.
		process1 = new Process1();
		process2 = new Process2();
		process3 = new Process3();

		setMainFrame(process1.getFrame());

	}
}
