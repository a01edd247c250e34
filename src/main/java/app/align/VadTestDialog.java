/*
 * Provides a test window for voice activity detection nodes. It can start a VAD job, fetch the
 * job's result over HTTP and show that result as text. Every request uses the media id kept as the
 * status label's name. The OK button hands the text to ParseNodesListener, which reads it as start
 * and end pairs.
 */
package app.align;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.fluent.Request;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import util.AppFiles;

public final class VadTestDialog extends JDialog {
	private final JPanel panel = new JPanel();
	
	/**
	 * Holds the node text, either fetched by queryVad or typed in, for ParseNodesListener to
	 * parse.
	 */
	JTextArea nodeInput;
	
	/**
	 * Its component name holds the media id set by VadWindowListener, and its text shows progress.
	 */
	JLabel statusLabel;
	
	/**
	 * Returns true only when the response carries vad-status "1" and data "vad". In that case the
	 * body, read as UTF-8, replaces the node text. Any exception leaves the status unchanged and
	 * returns false.
	 */
	public boolean queryVad(String mid) {
		try {
			String url = "http://align.captionist.example/alignment/vad?mid=" + mid;
			HttpResponse response = Request.Get(
					url)
					.userAgent("Captionist Pro Pro 3.1")
					.execute().returnResponse();
			
			if (response.containsHeader("vad-status") && "1".equals(response.getFirstHeader("vad-status").getValue())
					&& response.containsHeader("data") && "vad".equals(response.getFirstHeader("data").getValue())) {
				String vad = EntityUtils.toString(response.getEntity(), "UTF-8");
				this.nodeInput.setText(vad);
				this.statusLabel.setText("查询完成");
				return true;
			}
			// Reached when the headers do not mark a VAD result.
			this.statusLabel.setText("查询完成-无结果");
		} catch (Exception e) { }
		return false;
	}
	
	/**
	 * Posts the media id as a form field. The status label changes only when the response has
	 * start "1", and the body goes to standard error either way. Errors print a stack trace and
	 * the method returns normally.
	 */
	public void startVad(String mid) {
		try {
			String url = "http://align.captionist.example/alignment/vad";
			HttpResponse response = Request.Post(
					url)
					.userAgent("Captionist Pro Pro 3.1")
					.addHeader("uid", "devuser")
					.bodyForm(new NameValuePair[] { new BasicNameValuePair("mid", mid) })
					.execute().returnResponse();
			
			if (response.containsHeader("start") && "1".equals(response.getFirstHeader("start").getValue())) {
				this.statusLabel.setText("vad发起成功");
			}
			System.err.println(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public VadTestDialog() {
		setTitle("VAD Nodes Test");
		setBounds(100, 100, 553, 334);
		// The window stays above other windows during testing.
		setAlwaysOnTop(true);
		getContentPane().setLayout(new BorderLayout());
		this.panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.panel, BorderLayout.CENTER);
		this.panel.setLayout(new BorderLayout(0, 0));
		{
			JScrollPane scrollPane = new JScrollPane();
			this.panel.add(scrollPane, BorderLayout.CENTER);
			{
				this.nodeInput = new JTextArea();
				this.nodeInput.setLineWrap(true);
				scrollPane.setViewportView(this.nodeInput);
			}
		}
		{
			statusLabel = new JLabel("ready");
			this.panel.add(statusLabel, BorderLayout.SOUTH);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				// Created first but added after the start and query buttons, so it sits rightmost
				// and is the Enter default.
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ParseNodesListener(this));
				
				JButton startButton = new JButton("发起Vad任务");
				startButton.addActionListener(new StartVadListener(this));
				buttonPane.add(startButton);
				
				JButton queryButton = new JButton("查询Vad结果");
				queryButton.addActionListener(new QueryVadListener(this));
				buttonPane.add(queryButton);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		
		// Fills in the media id when the window opens.
		this.addWindowListener(new VadWindowListener(this));
		
		AppFiles.setupWindow(this);
	}
}
