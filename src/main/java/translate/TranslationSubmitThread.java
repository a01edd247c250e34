/*
 * Sends the dialog's subtitle texts to a translation endpoint in a single HTTP POST and writes the
 * returned lines back into the subtitle items. run checks readiness and a non-empty timeline, logs
 * the chosen settings and switches the dialog to its progress view. It then joins every non-blank
 * text with newlines, signs the request and posts it. On failure it restores the dialog's buttons;
 * on success it copies the lines back by position and closes the dialog.
 */
package translate;

import common.MessageBox;
import common.SubtitleItem;

import Constants.AppStrings;
import Constants.Config;
import Constants.UiStrings;
import logging.LogWriter;
import util.Preferences;
import timeline.Timeline;
import Client.AppInfo;
import Client.AudioTools;

import java.awt.FlowLayout;
import java.util.ArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.fluent.Request;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class TranslationSubmitThread extends Thread {

	/**
	 * Supplies the selections and the subtitle list, and has its controls shown and hidden
	 * directly from this worker thread.
	 */
	private TransDialog dialog;

	TranslationSubmitThread(TransDialog dialog) {
		this.dialog=dialog;
	}

	@Override
	public final void run() {
		if(!AudioTools.isReady(true))
			return;
		if(Timeline.getInstance().getItems().size()==0) {
			MessageBox.show(Config.noSubtitles);
			return;
		}
		ArrayList<SubtitleItem> subtitles=dialog.getSubtitles();
		if(subtitles==null||subtitles.size()==0)
			return;
		LogWriter.write("\u21e8 "+AppStrings.transLog+" [" +UiStrings.engineLabel+" "+dialog.serverCombo.getSelectedItem()+"; " +
						UiStrings.fromLabel+" "+dialog.fromCombo.getSelectedItem()+"; " +
						UiStrings.toLabel+dialog.toCombo.getSelectedItem()+"; "+UiStrings.modeLabel+(dialog.modeBox.isSelected()?" A":" B")+"] "+
						"["+dialog.infoLabel.getText()+"]");
		//UI
		FlowLayout flowLayout=(FlowLayout)dialog.buttonPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.CENTER);
		dialog.runButton.setVisible(false);
		dialog.closeButton.setVisible(false);
		dialog.statusLabel.setVisible(true);
		dialog.progressBar.setVisible(true);

		//内容合并
		StringBuilder content=new StringBuilder();
		// Blank items are left out of both the content and this list, so returned line i belongs
		// to kept item i. For texts "a", " ", "b" the body is "a\nb\n", and the two returned lines
		// go to the first and third items.
		ArrayList<SubtitleItem> itemsWithContents=new ArrayList<>();
		for(SubtitleItem item:subtitles){
			if(StringUtils.isNotBlank(item.getText(false,null))) {
				content.append(item.getText(false, null)).append("\n");
				itemsWithContents.add(item);
			}
		}
		String subtitleContent=content.toString();

		//参数计算逻辑
		String rand="d"+Math.random();
		String uid= AudioTools.getUid();
		// The signature is the SHA-1 hex of uid, content and rand, joined in that order, and it is
		// sent in the "sign" header.
		String sign= DigestUtils.sha1Hex(uid+subtitleContent+rand);
		try {

			ArrayList<NameValuePair> formList = new ArrayList<>();
			formList.add(new BasicNameValuePair("t", subtitleContent));
			// Codes are looked up by combo index, so langCodes must stay in the same order as the
			// combo entries.
			formList.add(new BasicNameValuePair("a", TransDialog.langCodes.get(dialog.fromCombo.getSelectedIndex())));
			formList.add(new BasicNameValuePair("b", TransDialog.langCodes.get(dialog.toCombo.getSelectedIndex())));
			// A checked mode box sends "b" and logs " A"; an unchecked box sends "g" and logs "
			// B".
			if(dialog.modeBox.isSelected())
				formList.add(new BasicNameValuePair("e", "b"));
			else
				formList.add(new BasicNameValuePair("e", "g"));
			formList.add(new BasicNameValuePair("r", rand));

			try {
				// Any failure reading the preference is ignored, and a blank flag is left out, so
				// the request is sent either way.
				String sendFlag = Preferences.prefs.get("net.flag", "");
				if (!sendFlag.trim().equals(""))
					formList.add(new BasicNameValuePair("sendflag", sendFlag));
			} catch (Exception ignored) {
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formList, "UTF-8");
			// The connection gets 5 seconds to open, and each read may wait up to 180 seconds.
			HttpResponse response = Request.Post("http://sv.trans-api.example/trans/do")
					.userAgent(AppInfo.getUserAgent())
					.addHeader("client-lang",Config.clientLang)
					.addHeader("uid",AudioTools.getUid()).addHeader("sign",sign)
					.body(entity)
					.connectTimeout(5000).socketTimeout(180000)
					.execute().returnResponse();
			//检查服务器返回状态
			if(response.getFirstHeader("status")==null||!response.getFirstHeader("status").getValue().equals("1")){
				// Success needs a "status" header equal to "1". Otherwise the run and close
				// buttons come back, and the header as returned is shown with the failure text.
				dialog.runButton.setVisible(true);
				dialog.closeButton.setVisible(true);
				dialog.statusLabel.setText(UiStrings.failedText+" - "+response.getFirstHeader("status"));
				dialog.progressBar.setVisible(false);
				dialog.pack();
				return;
			}
			//处理返回的字幕
			String returnContent=EntityUtils.toString(response.getEntity(),"UTF-8");
			String[] returnContentArray =returnContent.split("\n");
			// If fewer lines come back than there are items, the trailing items keep their old
			// text; extra lines are ignored.
			for(int i=0;i<itemsWithContents.size();i++){
				if(i<returnContentArray.length)
					itemsWithContents.get(i).setText(returnContentArray[i]);
			}
			//成功
			dialog.statusLabel.setText(UiStrings.doneText);
			dialog.progressBar.setVisible(false);
			// Waits half a second so the done text can be seen before the dialog closes.
			sleep(500);
			dialog.dispose();
			} catch (Exception ex) {
				// Any exception, including an interrupted sleep, puts the dialog back in a state
				// where it can be run again.
				System.out.println("[Trans] network error: "+ex.getMessage());
				dialog.runButton.setVisible(true);
				dialog.closeButton.setVisible(true);
				dialog.statusLabel.setText(UiStrings.failedText);
				dialog.progressBar.setVisible(false);
				dialog.pack();
			}
		}
}
