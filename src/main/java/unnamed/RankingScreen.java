/*
 * Shows up to five high scores read from the record store "phoenixDancesOrder", where each record
 * is a UTF-8 "name;score". Sorting is done by this class acting as the RecordComparator, best
 * score first. paint centres rank, name and score in three columns around the screen centre, and
 * update returns to the stored screen when key 0x10000 is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import com.phoenix.phoenixdances.MainCanvas;
import com.phoenix.phoenixdances.Screen;

/**
 * 排名模塊：顯示排名
 * 
 */

public final class RankingScreen implements Screen, RecordComparator {
    // 返回時切換到的畫面
    private Screen listener;
    // 排名數據
    private String[][] records = null;
    // 返回圖片
    private Image backImage = GameUtils.loadImage("/back.png");

    /**
     * Rows stay null until filled, and paint skips null rows; any exception while reading ends
     * filling silently, leaving the rows read so far.
     */
    public RankingScreen(Screen screen) {
        this.listener = screen;
        // 取出記録
        // 排名第幾，名字，分數
        records = new String[5][3];

        try {
            RecordStore recordStore = RecordStore.openRecordStore("phoenixDancesOrder", true);
            // No filter, this comparator, and no live updates: records come back sorted by
            // compare.
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, this, false);
            int count = 0;
            while (recordEnumeration.hasNextElement()) {

                int recordId = recordEnumeration.nextRecordId();
                String recordData = new String(recordStore.getRecord(recordId), "UTF-8");
                // Splitting at the last ';' lets names contain ';': "Ann;1200" gives "Ann" and
                // "1200".
                int separator = recordData.lastIndexOf(';');
                String nameItem = recordData.substring(0, separator);
                String scoreItem = recordData.substring(separator + 1);

                records[count][0] = "" + (count + 1);
                records[count][1] = nameItem;
                records[count][2] = scoreItem;

                count++;
                // Stops after the fifth row, matching the array size.
                if (count > 4) {
                    break;
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * 画面描画メソッド paint
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {
        // 画面サイズ取得
        int screenWidth = GameAssets.screenWidth;
        int screenHeight = GameAssets.screenHeight;

        g.setColor(0x55ACDE);
        int height = g.getFont().getHeight();
        String titleStr = "Heroes";
        int textWidth = g.getFont().stringWidth(titleStr);

        // The title is centred ((screenWidth - textWidth) / 2) three lines above the centre; rows
        // 0..4 sit from two lines above to two lines below it.
        g.drawString(titleStr, screenWidth - textWidth >> 1, (screenHeight >> 1) - height * 3, 0);

        g.drawString("Ranking", (screenWidth >> 1) - (textWidth << 1), (screenHeight >> 1) - height * 3, 0);
        g.drawString("Results", (screenWidth >> 1) + textWidth, (screenHeight >> 1) - height * 3, 0);

        // The title's width is the column unit: column centres lie 1.5 units left and right of the
        // screen centre, so 240 and 40 give 60 and 180.
        int colWidth = textWidth;

        if (records != null) {
            int recordCount = records.length;
            for (int y = 0; y < recordCount; y++) {
                // 未填的行不繪製
                if (records[y][0] == null) {
                    continue;
                }
                textWidth = g.getFont().stringWidth(records[y][0]);
                // 三等分中的左側第一格居中表示
                g.drawString(records[y][0], (screenWidth >> 1) - (colWidth << 1) + (colWidth >> 1) - (textWidth >> 1),
                        (screenHeight >> 1) + (y - 2) * height, 0);
                textWidth = g.getFont().stringWidth(records[y][1]);
                // 三等分中的中央格子居中表示
                g.drawString(records[y][1], screenWidth - textWidth >> 1, (screenHeight >> 1) + (y - 2) * height, 0);
                textWidth = g.getFont().stringWidth(records[y][2]);
                // 三等分中的右側格子居中表示
                g.drawString(records[y][2], (screenWidth >> 1) + colWidth + (colWidth >> 1) - (textWidth >> 1),
                        (screenHeight >> 1) + (y - 2) * height, 0);
            }
        } else {
            String noRecordStr = "No Record";

            g.drawString(noRecordStr, screenWidth - g.getFont().stringWidth(noRecordStr) >> 1,
                    (screenHeight >> 1) - (height << 1), 0);
        }

        g.drawImage(backImage, GameAssets.screenWidth - 17, GameAssets.screenHeight - 17, 20);
    }

    // 画面更新メソッド update
    public final void update() {
        // 按下返回鍵時回到上一畫面
        if ((MainCanvas.pressedKeys & 0x10000) != 0) {
            // References are dropped before switching so this screen's data can be reclaimed.
            records = null;
            backImage = null;
            MainCanvas.setScreen(null);
            MainCanvas.setScreen(this.listener);
        }
    }

    /**
     * 按分數由高到低排列
     * 
     * @param rec1
     *            記録1
     * @param rec2
     *            記録2
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        // Parses the trimmed number after the last ';'; a higher score returns PRECEDES, so the
        // enumeration lists the best first.
        String rec1Str = new String(rec1);
        String rec2Str = new String(rec2);

        int separator1 = rec1Str.lastIndexOf(';');
        int separator2 = rec2Str.lastIndexOf(';');

        String score1Text = rec1Str.substring(separator1 + 1, rec1Str.length());
        String score2Text = rec2Str.substring(separator2 + 1, rec2Str.length());

        long rec1Score = Long.parseLong(score1Text.trim());
        long rec2Score = Long.parseLong(score2Text.trim());

        if (rec1Score < rec2Score) {
            return RecordComparator.FOLLOWS;
        } else if (rec1Score > rec2Score) {
            return RecordComparator.PRECEDES;
        }

        return RecordComparator.EQUIVALENT;
    }
}
