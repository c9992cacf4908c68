/*
 * Keeps a best score, a last score, a 5 by 5 int table, an option value and label strings in one
 * record of a record store whose name starts with prefix. Every write serialises the same fixed
 * order: two ints, the 25 table ints row by row, option, labels[1][1], then the pairs of labels
 * rows 2 to 6. Reads follow that order exactly, so changing one side means changing both. The
 * constructor loads the first record or writes the defaults, and save later overwrites record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LevelData {
    /**
     * Index 0 holds the best score ever saved and index 1 the last score, as save keeps them.
     */
    public int[] scores = new int[]{0, 0};
    public int[][] table = new int[][]{{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
    public int option = 0;
    public String prefix = "";
    /**
     * Only rows 1 to 6 are used. labels[1][0] is rebuilt from the last score and is never stored,
     * while rows 2 to 6 default to the pair "-" and "0".
     */
    public String[][] labels = new String[7][2];
    
    public LevelData(String prefix) {
        this.labels[1][0] = "0";
        this.labels[1][1] = "0";
        
        for(int i = 0; i < 5; ++i) {
            this.labels[2 + i][0] = "-";
            this.labels[2 + i][1] = "0";
        }
        
        RecordStore store = null;
        RecordEnumeration records = null;
        this.prefix = prefix;
        
        try {
            store = RecordStore.openRecordStore(this.prefix + "LawakKampusSC", true);
            records = store.enumerateRecords(null, null, true);
            // On an empty store nextRecordId throws, so control moves to the catch, which writes
            // the defaults.
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(store.getRecord(records.nextRecordId()));
            DataInputStream in = new DataInputStream(bytesIn);
            this.scores[0] = in.readInt();
            this.scores[1] = in.readInt();
            this.labels[1][0] = "" + this.scores[1];

            int row;
            int col;
            for(row = 0; row < this.table.length; ++row) {
                for(col = 0; col < this.table[row].length; ++col) {
                    this.table[row][col] = in.readInt();
                }
            }

            this.option = in.readInt();
            this.labels[1][1] = in.readUTF();

            for(row = 0; row < 5; ++row) {
                this.labels[2 + row][0] = in.readUTF();
                this.labels[2 + row][1] = in.readUTF();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            // nothing stored yet (or unreadable): write the defaults as the first record
            try {
                // The defaults are serialised in the order the try block reads, so the next start
                // loads them back.
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytesOut);
                out.writeInt(this.scores[0]);
                out.writeInt(this.scores[1]);

                int row;
                for(row = 0; row < this.table.length; ++row) {
                    for(int col = 0; col < this.table[row].length; ++col) {
                        out.writeInt(this.table[row][col]);
                    }
                }

                out.writeInt(this.option);
                out.writeUTF(this.labels[1][1]);

                for(row = 0; row < 5; ++row) {
                    out.writeUTF(this.labels[2 + row][0]);
                    out.writeUTF(this.labels[2 + row][1]);
                }

                out.flush();
                out.close();
                byte[] data = bytesOut.toByteArray();
                store.addRecord(data, 0, data.length);
            } catch (Exception e2) {
                ;
            }
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e3) {
                    ;
                }
            }

        }
    }

    /**
     * Folds one result into the saved state. For example, with a best of 120, a score of 90 keeps
     * 120 as best and sets last to 90. values needs at least 5 by 5 entries and labels needs rows
     * 1 to 6 with two entries each. The labels array is kept by reference, not copied. A store
     * failure is swallowed, and the fields stay updated in memory.
     */
    public final void save(int score, int[][] values, int option, String[][] labels) {
        this.labels = labels;
        if (score > this.scores[0]) {
            this.scores[0] = score;
        }

        this.scores[1] = score;

        int row;
        int col;
        for(row = 0; row < this.table.length; ++row) {
            for(col = 0; col < this.table[row].length; ++col) {
                this.table[row][col] = values[row][col];
            }
        }

        this.option = option;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(this.prefix + "LawakKampusSC", true);
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            out.writeInt(this.scores[0]);
            out.writeInt(this.scores[1]);

            for(row = 0; row < this.table.length; ++row) {
                for(col = 0; col < this.table[row].length; ++col) {
                    out.writeInt(this.table[row][col]);
                }
            }

            out.writeInt(this.option);
            out.writeUTF(labels[1][1]);

            for(row = 0; row < 5; ++row) {
                out.writeUTF(labels[2 + row][0]);
                out.writeUTF(labels[2 + row][1]);
            }

            out.flush();
            out.close();
            byte[] data = bytesOut.toByteArray();
            // Record ids in a store start at 1, which is the id the constructor's addRecord gives
            // the first record of a new store.
            store.setRecord(1, data, 0, data.length);
            
            return;
        } catch (Exception e) {
            
        } finally {
            if (store != null) {
                try {
                	store.closeRecordStore();
                } catch (Exception e2) {
                    ;
                }
            }

        }
    }
}
