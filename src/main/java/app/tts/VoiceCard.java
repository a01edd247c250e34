/*
 * Card for one voice with a fixed 180×50 preferred size: the item number and name on the top row,
 * an "HQ" marker below, and a check icon on the right that stays hidden until the card is
 * selected. The constructor fills it from a JSON voice entry and stores the voice id as the
 * component name, which VoiceCardSelectListener passes to playPreview. The selected flag and the
 * check icon change together through setSelected.
 */
package app.tts;

import common.Colors;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public final class VoiceCard extends JPanel {

    private boolean selected = false;

    private JLabel hqLabel;
    private JLabel checkLabel;
    private JLabel numberLabel;
    private JLabel nameLabel;
    private JPanel textPanel;
    private Component spacer;
    private JsonObject json;

    public VoiceCard(int number, JsonObject json) {
        this.json = json;

        setPreferredSize(new Dimension(180, 50));
        setBorder(new EmptyBorder(7, 10, 6, 10));
        setBackground(Colors.panelBackground);
        setOpaque(true);

        GridBagLayout layout = new GridBagLayout();
        // Column 0 takes all spare width for the text and column 1 holds the check icon; row 0
        // takes spare height over row 1.
        layout.columnWidths = new int[]{0, 0, 0};
        layout.rowHeights = new int[]{0, 0, 0};
        layout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        layout.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        setLayout(layout);

        checkLabel = new JLabel("\uF00C");//check
        checkLabel.setFont(style.Fonts.iconFont);
        checkLabel.setForeground(Colors.accent);
        checkLabel.setHorizontalAlignment(SwingConstants.CENTER);
        checkLabel.setVisible(false);
        GridBagConstraints gbc_lblNewLabel_1_1 = new GridBagConstraints();
        // Spans both rows, so the check icon sits centred beside both the name row and the HQ row.
        gbc_lblNewLabel_1_1.gridheight = 2;
        gbc_lblNewLabel_1_1.gridx = 1;
        gbc_lblNewLabel_1_1.gridy = 0;
        add(checkLabel, gbc_lblNewLabel_1_1);

        textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        textPanel.setOpaque(false);
        GridBagConstraints gbc_flowPanel = new GridBagConstraints();
        gbc_flowPanel.insets = new Insets(0, 0, 5, 5);
        gbc_flowPanel.fill = GridBagConstraints.BOTH;
        gbc_flowPanel.gridx = 0;
        gbc_flowPanel.gridy = 0;
        add(textPanel, gbc_flowPanel);

        numberLabel = new JLabel("-");
        numberLabel.setFont(style.Fonts.textFont);
        numberLabel.setForeground(Colors.textColor);
        textPanel.add(numberLabel);

        // A fixed 10 px gap between the number and the name.
        spacer = Box.createHorizontalStrut(10);
        textPanel.add(spacer);

        // Placeholder text that stays only when json is null.
        nameLabel = new JLabel("vn");
        textPanel.add(nameLabel);

        // Keeps "-" unless the voice has a true "hq" field.
        hqLabel = new JLabel("-");
        GridBagConstraints gbc_lblHq = new GridBagConstraints();
        gbc_lblHq.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblHq.insets = new Insets(0, 0, 0, 5);
        gbc_lblHq.gridx = 0;
        gbc_lblHq.gridy = 1;
        add(hqLabel, gbc_lblHq);

        hqLabel.setFont(style.Fonts.textFont);
        hqLabel.setForeground(Colors.textColor);

        //Set data
        numberLabel.setText(Integer.toString(number));

        if (json != null) {
            // The localized name comes first; for example, client language "en" looks up "nm-en".
            // "nm" is the fallback and must then exist.
            String key = "nm-" + Constants.Config.clientLang;
            if (json.has(key)) {
                nameLabel.setText(json.get(key).getAsString());
            } else {
                nameLabel.setText(json.get("nm").getAsString());
            }
            // The "gd" number is held as the name label's icon text gap and read back by getGap.
            nameLabel.setIconTextGap(json.get("gd").getAsInt());
            // The id becomes the component name, which identifies the voice to the select listener
            // and the dialog.
            setName(json.get("id").getAsString());
            if (json.has("hq") && json.get("hq").getAsBoolean()) {
                hqLabel.setText("HQ");
            }
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Updates the flag and the icon together; the select listener clears the other cards through
     * this method.
     */
    public final void setSelected(boolean b) {
        selected = b;
        checkLabel.setVisible(b);
    }

    public final int getGap() {
        return nameLabel.getIconTextGap();
    }

    public final String getVoiceName() {
        return nameLabel.getText();
    }

    /**
     * Read from the json on each call, so it needs a card built with non-null json that holds
     * "cpm".
     */
    public final int getCpm() {
        return json.get("cpm").getAsInt();
    }

    public final JsonObject getData() {
        return json;
    }

}
