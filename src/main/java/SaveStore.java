/*
 * Keeps the game's settings and statistics in static fields and stores them in MIDP record stores,
 * along with lists of games, competitions and messages and a splash picture. Each store holds all
 * its data in record 1. Settings go through loadSave and writeSave. The list methods read record 1
 * through a DataInputStream, copy or filter its entries into a DataOutputStream and write the
 * bytes back with setRecord; if the store is missing, they create it with one entry instead. Every
 * list record starts with an int count, and each reader must read every field of every entry in
 * the writer's order to stay aligned. All methods open the one shared recordStore field and set it
 * back to null after a successful close, so calls must not overlap, and errors are swallowed in
 * favour of a default result such as 0, null or the passed-in array.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All members are static and are used through the class name; being final, the class cannot be
 * subclassed.
 */
public final class SaveStore {

    /**
     * Saved as an int right after savedShort; it is 1 until a save is loaded.
     */
    public static int language;
    public static int gameMode;
    /**
     * Saved with writeShort right after the eight time records, so only its 16 bits are stored.
     */
    public static short savedShort;
    /**
     * Saved as the first of the three booleans that follow the password.
     */
    public static boolean flagA;
    /**
     * soundOn and vibrationOn default to true and are saved as the second and third booleans after
     * the password.
     */
    public static boolean soundOn;
    public static boolean vibrationOn;
    /**
     * Sized to 8 by the static block. loadSave and writeSave both loop over its length, so a
     * different size changes how many longs are written and read, and a save written with another
     * size would be misread.
     */
    public static long[] timeRecords;
    /**
     * Written with writeUTF, which puts a two-byte length in front. An encoded name longer than
     * 65535 bytes makes writeSave fail with an IOException and add no record.
     */
    public static String playerName;
    public static String password;
    public static LangLoader texts;
    public static Font font;
    /**
     * Passed to every ActionItem that loadMessages builds.
     */
    public static Graphics graphics;
    public static Graphics3D graphics3D;
    public static Effect3D effect3D;
    public static int screenWidth;
    public static int screenHeight;
    public static SoundManager sound;
    public static Menu menu;
    public static GameScreen[] screens;
    public static int playerTeam;
    public static int playerGender;
    public static int opponentTeam;
    public static int opponentGender;
    /**
     * Both ratings start at 30 and are saved as ints right after language.
     */
    public static int bestTargetRating;
    public static int bestKeeperRating;
    /**
     * cupsPlayed, the four lostIn counters and cupsWon are saved as six consecutive ints in this
     * order.
     */
    public static int cupsPlayed;
    public static int lostInLast16;
    public static int lostInQuarterFinal;
    public static int lostInSemiFinal;
    public static int lostInFinal;
    public static int cupsWon;
    /**
     * The four intro flags default to true and form the last four booleans of the save record.
     */
    public static boolean showTargetIntro;
    public static boolean showKeeperIntro;
    public static boolean showOnlineIntro;
    public static boolean showCupIntro;
    public static String brand;
    public static boolean formShown;
    /**
     * The one handle that every method here opens into. Success paths close it and reset it to
     * null.
     */
    public static RecordStore recordStore;
    /**
     * Used as the name of the seed entry that ensureCompetitionStore writes.
     */
    public static String allTimeTableName;

    static {
        // These are the values in effect until loadSave reads a save; with no save store, all of
        // them stay.
        language = 1;
        savedShort = 0;
        flagA = false;
        soundOn = true;
        vibrationOn = true;
        // Eight longs, all 0 until loaded.
        timeRecords = new long[8];
        playerName = "";
        password = "";
        formShown = false;
        playerTeam = 0;
        playerGender = 0;
        opponentTeam = 15;
        opponentGender = 1;
        bestTargetRating = 30;
        bestKeeperRating = 30;
        cupsPlayed = 0;
        lostInLast16 = 0;
        lostInQuarterFinal = 0;
        lostInSemiFinal = 0;
        lostInFinal = 0;
        cupsWon = 0;
        showTargetIntro = true;
        showKeeperIntro = true;
        showOnlineIntro = true;
        showCupIntro = true;
        recordStore = null;
        allTimeTableName = "Alltime Best";
    }

    /**
     * Reads record 1 of the settings store into the static fields, in exactly the order writeSave
     * writes them. With an empty name and password, the record is 4 + 3 + 64 + 2 + 36 + 4 = 113
     * bytes: two UTF length prefixes, three booleans, eight longs, a short, nine ints and four
     * booleans.
     */
    public static void loadSave() {
        try {
            // Opens the store without creating it and closes it at once. A missing store throws
            // here and is ignored; the second open below then fails the same way, so every default
            // stays.
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCup", false);
            SaveStore.recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCup", false);
            // writeSave deletes and recreates the store before its single addRecord, and a new
            // store numbers its first record 1, so record 1 holds the whole save.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Each readUTF first reads the two-byte length that writeUTF wrote, then that many
            // bytes.
            SaveStore.playerName = dataInputStream.readUTF();
            SaveStore.password = dataInputStream.readUTF();
            SaveStore.flagA = dataInputStream.readBoolean();
            SaveStore.soundOn = dataInputStream.readBoolean();
            SaveStore.vibrationOn = dataInputStream.readBoolean();
            for (int i = 0; i < SaveStore.timeRecords.length; ++i) {
                SaveStore.timeRecords[i] = dataInputStream.readLong();
            }
            // gameMode, the teams and genders and the runtime objects are not part of the saved
            // layout and keep whatever value they already have.
            SaveStore.savedShort = dataInputStream.readShort();
            // language, the two ratings, cupsPlayed, the four loss counters and cupsWon are nine
            // ints, 36 bytes in all.
            SaveStore.language = dataInputStream.readInt();
            SaveStore.bestTargetRating = dataInputStream.readInt();
            SaveStore.bestKeeperRating = dataInputStream.readInt();
            SaveStore.cupsPlayed = dataInputStream.readInt();
            SaveStore.lostInLast16 = dataInputStream.readInt();
            SaveStore.lostInQuarterFinal = dataInputStream.readInt();
            SaveStore.lostInSemiFinal = dataInputStream.readInt();
            SaveStore.lostInFinal = dataInputStream.readInt();
            SaveStore.cupsWon = dataInputStream.readInt();
            SaveStore.showTargetIntro = dataInputStream.readBoolean();
            SaveStore.showKeeperIntro = dataInputStream.readBoolean();
            SaveStore.showOnlineIntro = dataInputStream.readBoolean();
            SaveStore.showCupIntro = dataInputStream.readBoolean();
            dataInputStream.close();
            byteArrayInputStream.close();
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (RecordStoreException e) {
        } catch (IOException e) {
            // A short or malformed record ends up here. The store is closed, but the fields read
            // before the failure keep their new values, so the state can be a mix of loaded values
            // and defaults.
            try {
                SaveStore.recordStore.closeRecordStore();
            } catch (RecordStoreException ignored) {
            }
        }
    }

    /**
     * Replaces the whole settings store with one record built from the static fields, in the order
     * loadSave reads them back.
     */
    public static void writeSave() {
        try {
            // Deleting first makes the addRecord below create record 1. If the store is missing,
            // this throws and the exception is ignored.
            RecordStore.deleteRecordStore("PenaltyCup");
        } catch (RecordStoreException e) {
        }
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCup", true);
        } catch (RecordStoreException e) {
            // If the store cannot be created, nothing is written and the values exist only in
            // memory.
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeUTF(SaveStore.playerName);
            dataOutputStream.writeUTF(SaveStore.password);
            dataOutputStream.writeBoolean(SaveStore.flagA);
            dataOutputStream.writeBoolean(SaveStore.soundOn);
            dataOutputStream.writeBoolean(SaveStore.vibrationOn);
            for (int i = 0; i < SaveStore.timeRecords.length; ++i) {
                dataOutputStream.writeLong(SaveStore.timeRecords[i]);
            }
            // Written with writeShort to match readShort in loadSave; a value outside the short
            // range keeps only its low 16 bits.
            dataOutputStream.writeShort(SaveStore.savedShort);
            dataOutputStream.writeInt(SaveStore.language);
            dataOutputStream.writeInt(SaveStore.bestTargetRating);
            dataOutputStream.writeInt(SaveStore.bestKeeperRating);
            dataOutputStream.writeInt(SaveStore.cupsPlayed);
            dataOutputStream.writeInt(SaveStore.lostInLast16);
            dataOutputStream.writeInt(SaveStore.lostInQuarterFinal);
            dataOutputStream.writeInt(SaveStore.lostInSemiFinal);
            dataOutputStream.writeInt(SaveStore.lostInFinal);
            dataOutputStream.writeInt(SaveStore.cupsWon);
            dataOutputStream.writeBoolean(SaveStore.showTargetIntro);
            dataOutputStream.writeBoolean(SaveStore.showKeeperIntro);
            dataOutputStream.writeBoolean(SaveStore.showOnlineIntro);
            dataOutputStream.writeBoolean(SaveStore.showCupIntro);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            // Each toByteArray call returns a copy of the same bytes, so offset 0 and that length
            // cover the whole buffer.
            SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
    }

    /**
     * All game methods share the "PenaltyGames" layout in record 1. It is an int count followed by
     * that many entries, and each entry is UTF, UTF, five bytes, UTF, UTF: game id, opponent name,
     * opponent gender, opponent team, goals, player gender, player team, player name, table name.
     * Every reader must consume all nine fields of each entry to stay aligned with the next one,
     * even fields it ignores.
     */
    public static int countGamesBetween(final String player, final String table) {
        int games = 0;
        try {
            // A missing game store means no games, so 0 is returned.
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException e) {
            return 0;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            // The whole game list is record 1, which addGame adds as the first record when it
            // creates the store.
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // This counts the entries whose player name equals player and whose table name equals
            // table.
            // Both comparisons ignore case. On a read error the method returns the count reached
            // so far.
            for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
                // The game id and opponent name are read only to move the stream forward. The five
                // byte reads below skip opponent gender, opponent team, goals, player gender and
                // player team.
                dataInputStream.readUTF();
                dataInputStream.readUTF();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                // Example entry size: ASCII id "abc" takes 5 bytes, opponent "xy" 4, the five
                // bytes 5, player "pl" 4 and table "tbl" 5. That makes 23 bytes, and the next
                // entry starts right after.
                final String playerName = dataInputStream.readUTF();
                final String tableName = dataInputStream.readUTF();
                // Upper-casing both sides and testing compareTo for 0 makes "abc" match "ABC". The
                // id is not checked, so duplicate entries for the same game each count.
                if (player.toUpperCase().compareTo(playerName.toUpperCase()) == 0 && tableName.toUpperCase().compareTo(table.toUpperCase()) == 0) {
                    ++games;
                }
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
        return games;
    }

    /**
     * Looks for the first entry whose game id equals gameId exactly, with case mattering. It
     * copies fields 2 to 7 into game[0..5] and the table name into game[6], and ignores the player
     * name. The game array must hold at least 7 slots. If nothing matches, or the store is
     * missing, the caller's array comes back with its contents unchanged.
     */
    public static String[] findGame(final String gameId, final String[] game) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException e) {
            return game;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Every field of each entry is read before the id is tested, because skipping one
            // field would shift every later read.
            final int count = dataInputStream.readInt();
            for (int i = 0; i < count; ++i) {
                final String id = dataInputStream.readUTF();
                final String opponentName = dataInputStream.readUTF();
                final byte opponentGender = dataInputStream.readByte();
                final byte opponentTeam = dataInputStream.readByte();
                final byte goals = dataInputStream.readByte();
                final byte playerGender = dataInputStream.readByte();
                final byte playerTeam = dataInputStream.readByte();
                // The player name is skipped. The table name is what ends up in game[6].
                dataInputStream.readUTF();
                final String tableName = dataInputStream.readUTF();
                // compareTo returns 0 only for equal strings. If several entries share the id,
                // only the first stored one is copied, which is the oldest, since addGame appends.
                if (id.compareTo(gameId) == 0) {
                    game[0] = opponentName;
                    // Byte fields become decimal strings, and bytes are signed. A stored 15 gives
                    // "15", while a byte cast from 200 comes back as "-56".
                    game[1] = String.valueOf(opponentGender);
                    game[2] = String.valueOf(opponentTeam);
                    game[3] = String.valueOf(goals);
                    game[4] = String.valueOf(playerGender);
                    game[5] = String.valueOf(playerTeam);
                    game[6] = tableName;
                    // After the break the remaining entries are never read, which does not matter
                    // because the stream is dropped after the close below.
                    break;
                }
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return game;
    }

    /**
     * Removes every entry whose game id equals gameId, with case mattering, and rewrites
     * record 1.
     */
    public static void removeGamesFor(final String gameId) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException e) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            System.out.println(dataInputStream.toString());
            final int count = dataInputStream.readInt();
            // Kept entries go into a separate buffer because the kept count must come first in the
            // record but is known only once the scan is done.
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int kept = 0;
            for (int i = 0; i < count; ++i) {
                final String id = dataInputStream.readUTF();
                final String opponentName = dataInputStream.readUTF();
                final byte opponentGender = dataInputStream.readByte();
                final byte opponentTeam = dataInputStream.readByte();
                final byte goals = dataInputStream.readByte();
                final byte playerGender = dataInputStream.readByte();
                final byte playerTeam = dataInputStream.readByte();
                final String playerName = dataInputStream.readUTF();
                final String tableName = dataInputStream.readUTF();
                // Each entry whose id differs from gameId is copied field for field in stored
                // order. Matching entries are read and dropped, so duplicates of gameId all
                // disappear.
                if (id.compareTo(gameId) != 0) {
                    dataOutputStream.writeUTF(id);
                    dataOutputStream.writeUTF(opponentName);
                    dataOutputStream.writeByte(opponentGender);
                    dataOutputStream.writeByte(opponentTeam);
                    dataOutputStream.writeByte(goals);
                    dataOutputStream.writeByte(playerGender);
                    dataOutputStream.writeByte(playerTeam);
                    dataOutputStream.writeUTF(playerName);
                    dataOutputStream.writeUTF(tableName);
                    ++kept;
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            ByteArrayOutputStream newRecordBytes = new ByteArrayOutputStream();
            DataOutputStream newRecordOut = new DataOutputStream(newRecordBytes);
            // The new record is the kept count followed by the kept entries. For example, 5 entries
            // with 2 matches are stored as count 3 plus those 3 entries.
            newRecordOut.writeInt(kept);
            newRecordOut.write(byteArrayOutputStream.toByteArray());
            newRecordOut.close();
            newRecordBytes.close();
            // setRecord replaces record 1 in place. When nothing matched, the same bytes are
            // written back.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Appends one game entry to record 1 of the game store, or creates the store with this entry
     * as its only one. It does not check for an existing entry with the same gameId, so repeated
     * calls store duplicates, and removeGamesFor removes all of them together.
     */
    public static void addGame(final String gameId, final String opponentName, final byte opponentGender, final byte opponentTeam, final byte goals, final byte playerGender, final byte playerTeam, final String playerName, final String tableName) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException missing) {
            try {
                // Missing store: create it and write count 1 followed by the new entry, which
                // becomes record 1 of the new store.
                SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", true);
                ByteArrayOutputStream byteArrayOutputStream = null;
                DataOutputStream dataOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(1);
                    dataOutputStream.writeUTF(gameId);
                    dataOutputStream.writeUTF(opponentName);
                    dataOutputStream.writeByte(opponentGender);
                    dataOutputStream.writeByte(opponentTeam);
                    dataOutputStream.writeByte(goals);
                    dataOutputStream.writeByte(playerGender);
                    dataOutputStream.writeByte(playerTeam);
                    dataOutputStream.writeUTF(playerName);
                    dataOutputStream.writeUTF(tableName);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                    SaveStore.recordStore.closeRecordStore();
                    SaveStore.recordStore = null;
                    return;
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                }
            } catch (RecordStoreException e) {
                return;
            }
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream newRecordBytes = null;
        DataOutputStream newRecordOut = null;
        try {
            // Existing store: copy every stored entry, then append the new one, so entries stay in
            // the order they were added.
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The count is written as count + 1 before the copy loop. This is valid because exactly
            // one entry is appended after the copy loop.
            final int count = dataInputStream.readInt();
            newRecordBytes = new ByteArrayOutputStream();
            newRecordOut = new DataOutputStream(newRecordBytes);
            newRecordOut.writeInt(count + 1);
            // Fields are copied one at a time rather than as raw bytes, so a record that does not
            // parse throws here and is not rewritten.
            for (int i = 0; i < count; ++i) {
                final String storedId = dataInputStream.readUTF();
                final String storedOpponentName = dataInputStream.readUTF();
                final byte storedOpponentGender = dataInputStream.readByte();
                final byte storedOpponentTeam = dataInputStream.readByte();
                final byte storedGoals = dataInputStream.readByte();
                final byte storedPlayerGender = dataInputStream.readByte();
                final byte storedPlayerTeam = dataInputStream.readByte();
                final String storedPlayerName = dataInputStream.readUTF();
                final String storedTableName = dataInputStream.readUTF();
                newRecordOut.writeUTF(storedId);
                newRecordOut.writeUTF(storedOpponentName);
                newRecordOut.writeByte(storedOpponentGender);
                newRecordOut.writeByte(storedOpponentTeam);
                newRecordOut.writeByte(storedGoals);
                newRecordOut.writeByte(storedPlayerGender);
                newRecordOut.writeByte(storedPlayerTeam);
                newRecordOut.writeUTF(storedPlayerName);
                newRecordOut.writeUTF(storedTableName);
            }
            // The new entry uses the same nine-field order as the copied ones.
            newRecordOut.writeUTF(gameId);
            newRecordOut.writeUTF(opponentName);
            newRecordOut.writeByte(opponentGender);
            newRecordOut.writeByte(opponentTeam);
            newRecordOut.writeByte(goals);
            newRecordOut.writeByte(playerGender);
            newRecordOut.writeByte(playerTeam);
            newRecordOut.writeUTF(playerName);
            newRecordOut.writeUTF(tableName);
            newRecordOut.close();
            newRecordBytes.close();
            // Example: a record holding count 2 becomes count 3, with the two old entries followed
            // by this one.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Counts entries whose player name equals player and whose table name equals table, ignoring
     * case, and whose game id appears in answeredIds. The membership check is exact and
     * case-sensitive. An empty answeredIds never matches, so the result is 0.
     */
    public static int countAnsweredGames(final String[] answeredIds, final String player, final String table) {
        int answeredGames = 0;
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException e) {
            return 0;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
                final String id = dataInputStream.readUTF();
                dataInputStream.readUTF();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                final String playerName = dataInputStream.readUTF();
                final String tableName = dataInputStream.readUTF();
                // Player and table are matched ignoring case, the same test that countGamesBetween
                // uses. On the same store contents, this result therefore never exceeds
                // countGamesBetween for the same player and table.
                if (table.toUpperCase().compareTo(tableName.toUpperCase()) == 0 && player.toUpperCase().compareTo(playerName.toUpperCase()) == 0) {
                    boolean answered = false;
                    // Linear search. Example: answeredIds {"g1", "g2"} with matching entries g1,
                    // g3 and G2 gives 1, because G2 differs from g2 in case.
                    for (int j = 0; j < answeredIds.length; ++j) {
                        if (id.compareTo(answeredIds[j]) == 0) {
                            answered = true;
                            break;
                        }
                    }
                    if (answered) {
                        ++answeredGames;
                    }
                }
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return answeredGames;
    }

    /**
     * Collects the opponent name of each entry that matches player and table on its player and
     * table names, ignoring case, and whose game id is not in answeredIds. The results are written
     * from opponents[0] upward, and opponents must be large enough to hold every hit. A missing
     * store returns opponents as passed in. A read error returns null instead.
     */
    public static String[] findWaitingOpponents(final String[] answeredIds, final String player, final String table, final String[] opponents) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyGames", false);
        } catch (RecordStoreException e) {
            return opponents;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            // found counts the hits and is also the next free slot in opponents.
            int found = 0;
            for (int i = 0; i < count; ++i) {
                final String id = dataInputStream.readUTF();
                final String opponentName = dataInputStream.readUTF();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                dataInputStream.readByte();
                final String playerName = dataInputStream.readUTF();
                final String tableName = dataInputStream.readUTF();
                if (table.toUpperCase().compareTo(tableName.toUpperCase()) == 0 && player.toUpperCase().compareTo(playerName.toUpperCase()) == 0) {
                    boolean answered = false;
                    for (int j = 0; j < answeredIds.length; ++j) {
                        if (id.compareTo(answeredIds[j]) == 0) {
                            answered = true;
                            break;
                        }
                    }
                    // This is the opposite branch of countAnsweredGames. For the same arguments,
                    // the hits here plus that count equal countGamesBetween(player, table), so an
                    // array as long as the difference holds every hit.
                    if (!answered) {
                        // Slots after the last hit keep what the caller put there, so the caller
                        // needs the hit count, such as the difference above, to know where the
                        // names end.
                        opponents[found] = opponentName;
                        ++found;
                    }
                }
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
            // A read or store error returns null, unlike the missing-store case, even though
            // opponents may already hold some hits.
            return null;
        } catch (RecordStoreException e) {
            return null;
        }
        return opponents;
    }

    /**
     * Creates "PenaltyCompetitions" with one seed entry if the store is missing. Competition
     * entries are four UTF strings, two longs and a boolean (name, description, table, region,
     * start time, end time, main table), following an int count. If the store already exists, it
     * is only opened and closed again.
     */
    public static void ensureCompetitionStore() {
        // Opening without creating succeeds only if the store exists. In that case it is closed at
        // once and the seed is not written again.
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", false);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (RecordStoreException missing) {
            try {
                // Missing store: create it and add record 1 holding count 1 and the seed entry.
                SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", true);
                ByteArrayOutputStream byteArrayOutputStream = null;
                DataOutputStream dataOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(1);
                    // The seed's name is allTimeTableName, followed by a fixed description.
                    dataOutputStream.writeUTF(SaveStore.allTimeTableName);
                    dataOutputStream.writeUTF("This is the all time highscore table.");
                    // This string fills the table field of the seed.
                    dataOutputStream.writeUTF("hts://-scores");
                    // A region of "*" makes searchCompetitions return this entry for any country.
                    dataOutputStream.writeUTF("*");
                    // Start and end time are both 0, and an end time of 0 keeps the entry through
                    // every removeExpiredCompetitions run.
                    dataOutputStream.writeLong(0L);
                    dataOutputStream.writeLong(0L);
                    // The main-table flag is true here. addCompetition writes false in both its
                    // branches and the copy loops keep each stored flag, so only the seed entry
                    // ever gets true.
                    dataOutputStream.writeBoolean(true);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                    SaveStore.recordStore.closeRecordStore();
                    SaveStore.recordStore = null;
                } catch (IOException e) {
                } catch (RecordStoreException e) {}
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Reads the picture that saveSplash stored as an int length followed by that many bytes. A
     * missing store or any read failure gives null.
     */
    public static byte[] loadSplash() {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitionsSplash", false);
        } catch (RecordStoreException e) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The length prefix sizes the array. For example, a 14-byte record whose prefix is 10
            // gives ten picture bytes.
            final byte[] picture = new byte[dataInputStream.readInt()];
            // Bytes are read one at a time. A record shorter than its prefix claims throws
            // EOFException, an IOException, and null is returned.
            for (int i = 0; i < picture.length; ++i) {
                picture[i] = dataInputStream.readByte();
            }
            dataInputStream.close();
            byteArrayInputStream.close();
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
            return picture;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return null;
    }

    /**
     * Replaces any stored picture by deleting the store, recreating it and adding one record. The
     * picture therefore sits in record 1, which is the record loadSplash reads.
     */
    public static void saveSplash(final byte[] picture) {
        try {
            RecordStore.deleteRecordStore("PenaltyCompetitionsSplash");
        } catch (RecordStoreException e) {
        }
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitionsSplash", true);
        } catch (RecordStoreException e) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Length prefix then bytes, so a 10-byte picture becomes a 14-byte record.
            dataOutputStream.writeInt(picture.length);
            for (int i = 0; i < picture.length; ++i) {
                dataOutputStream.writeByte(picture[i]);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Appends a competition whose main-table flag is false, or creates the store with it as the
     * only entry. Each entry takes 8 + 8 + 1 bytes plus, for each of the four strings, a two-byte
     * length and its bytes.
     */
    public static void addCompetition(final String name, final String description, final String table, final String region, final long startTime, final long endTime) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", false);
        } catch (RecordStoreException missing) {
            try {
                SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", true);
                ByteArrayOutputStream byteArrayOutputStream = null;
                DataOutputStream dataOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    // This branch writes no seed entry. The all-time table is therefore present
                    // only when ensureCompetitionStore created the store, because once a store
                    // exists ensureCompetitionStore leaves it alone.
                    dataOutputStream.writeInt(1);
                    dataOutputStream.writeUTF(name);
                    dataOutputStream.writeUTF(description);
                    dataOutputStream.writeUTF(table);
                    dataOutputStream.writeUTF(region);
                    dataOutputStream.writeLong(startTime);
                    dataOutputStream.writeLong(endTime);
                    dataOutputStream.writeBoolean(false);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                    SaveStore.recordStore.closeRecordStore();
                    SaveStore.recordStore = null;
                    return;
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                }
            } catch (RecordStoreException e) {
                return;
            }
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream newRecordBytes = null;
        DataOutputStream newRecordOut = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            newRecordBytes = new ByteArrayOutputStream();
            newRecordOut = new DataOutputStream(newRecordBytes);
            // The count is written as count + 1 before the copy loop because one entry is appended
            // after it.
            newRecordOut.writeInt(count + 1);
            // Each existing entry is copied field by field in stored order: four strings, two
            // longs and one boolean.
            for (int i = 0; i < count; ++i) {
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeLong(dataInputStream.readLong());
                newRecordOut.writeLong(dataInputStream.readLong());
                newRecordOut.writeBoolean(dataInputStream.readBoolean());
            }
            newRecordOut.writeUTF(name);
            newRecordOut.writeUTF(description);
            newRecordOut.writeUTF(table);
            newRecordOut.writeUTF(region);
            newRecordOut.writeLong(startTime);
            newRecordOut.writeLong(endTime);
            newRecordOut.writeBoolean(false);
            newRecordOut.close();
            newRecordBytes.close();
            // Example: count 1 holding the seed becomes count 2, with the seed first and the new
            // entry second.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Returns the entries whose region contains country, ignoring case, or contains "*". Each
     * entry is flattened into 7 strings: name, description, table, region, start and end time in
     * decimal, and the main-table flag as "1" or "0". For example, with 3 stored entries of which
     * 2 match, the result has 14 elements. The result is null if the store is missing or a read
     * fails before the filtered array exists.
     */
    public static String[] searchCompetitions(final String country) {
        String[] found = null;
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", false);
        } catch (RecordStoreException e) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The stored count times 7 sizes a flat array with one group of seven strings per
            // entry; entry i starts at index i * 7.
            final String[] entries = new String[dataInputStream.readInt() * 7];
            int matches = 0;
            for (int i = 0; i < entries.length / 7; ++i) {
                entries[i * 7] = dataInputStream.readUTF();
                entries[i * 7 + 1] = dataInputStream.readUTF();
                entries[i * 7 + 2] = dataInputStream.readUTF();
                entries[i * 7 + 3] = dataInputStream.readUTF();
                // Example: region "de,at" with country "AT" matches because "at" is found at index
                // 3. An empty country matches every region, since indexOf of an empty string
                // returns 0.
                if (entries[i * 7 + 3].toLowerCase().indexOf(country.toLowerCase()) > -1 || entries[i * 7 + 3].indexOf("*") > -1) {
                    ++matches;
                }
                // Both times become decimal text; the seed gives "0" and "0".
                entries[i * 7 + 4] = String.valueOf(dataInputStream.readLong());
                entries[i * 7 + 5] = String.valueOf(dataInputStream.readLong());
                entries[i * 7 + 6] = String.valueOf(dataInputStream.readBoolean() ? 1 : 0);
            }
            // Only matching entries are copied, in stored order. When nothing matches, the result
            // is an empty array, not null.
            found = new String[matches * 7];
            int copied = 0;
            // Second pass: the same test as the first pass. It must stay identical to that test,
            // or copied can run past the found array sized from matches.
            for (int j = 0; j < entries.length / 7; ++j) {
                if (entries[j * 7 + 3].toLowerCase().indexOf(country.toLowerCase()) > -1 || entries[j * 7 + 3].indexOf("*") > -1) {
                    found[copied * 7] = entries[j * 7];
                    found[copied * 7 + 1] = entries[j * 7 + 1];
                    found[copied * 7 + 2] = entries[j * 7 + 2];
                    found[copied * 7 + 3] = entries[j * 7 + 3];
                    found[copied * 7 + 4] = entries[j * 7 + 4];
                    found[copied * 7 + 5] = entries[j * 7 + 5];
                    found[copied * 7 + 6] = entries[j * 7 + 6];
                    ++copied;
                }
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
            return found;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        // This line is reached only after an exception. After found is allocated, only the store
        // close can still throw, so a non-null result here is already fully filled.
        return found;
    }

    /**
     * now is the current time in the same millisecond units as the stored end time. The rewrite
     * uses the same two-buffer scheme as removeGamesFor.
     */
    public static void removeExpiredCompetitions(final long now) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyCompetitions", false);
        } catch (RecordStoreException e) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int kept = 0;
            // Every field is read before the test so the stream stays aligned. Kept entries are
            // copied with their original times and flag.
            for (int i = 0; i < count; ++i) {
                final String name = dataInputStream.readUTF();
                final String description = dataInputStream.readUTF();
                final String table = dataInputStream.readUTF();
                final String region = dataInputStream.readUTF();
                final long startTime = dataInputStream.readLong();
                final long endTime = dataInputStream.readLong();
                final boolean mainTable = dataInputStream.readBoolean();
                // drop competitions that ended more than a week (in ms) ago; 0 means no end
                if (now - endTime >= 604800000L && endTime != 0L) {
                    System.out.println("Comp: " + name + " abgelaufen");
                } else {
                    dataOutputStream.writeUTF(name);
                    dataOutputStream.writeUTF(description);
                    dataOutputStream.writeUTF(table);
                    dataOutputStream.writeUTF(region);
                    dataOutputStream.writeLong(startTime);
                    dataOutputStream.writeLong(endTime);
                    dataOutputStream.writeBoolean(mainTable);
                    ++kept;
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            ByteArrayOutputStream newRecordBytes = new ByteArrayOutputStream();
            DataOutputStream newRecordOut = new DataOutputStream(newRecordBytes);
            newRecordOut.writeInt(kept);
            newRecordOut.write(byteArrayOutputStream.toByteArray());
            newRecordOut.close();
            newRecordBytes.close();
            // When nothing expired, the rewritten record equals the old one byte for byte.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    // returns the unread count in the high 16 bits and the total count in the low bits
    public static int countMessages() {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", false);
        } catch (RecordStoreException e) {
            // A missing store gives 0, the same result as an empty list or a read error.
            return 0;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // Each message is an int id length, that many id bytes, a kind byte, two UTF strings
            // and then two booleans. A first boolean of false counts as unread.
            final int count = dataInputStream.readInt();
            int unread = 0;
            for (int i = 0; i < count; ++i) {
                // The id is skipped byte by byte because its length differs from message to
                // message.
                final int idLength = dataInputStream.readInt();
                for (int j = 0; j < idLength; ++j) {
                    dataInputStream.readByte();
                }
                dataInputStream.readByte();
                dataInputStream.readUTF();
                dataInputStream.readUTF();
                if (!dataInputStream.readBoolean()) {
                    ++unread;
                }
                // The second flag is read only to reach the next message.
                dataInputStream.readBoolean();
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
            // Example: 3 messages of which 2 have the first flag false give (2 << 16) + 3 =
            // 131075. Splitting with >>> 16 and & 0xFFFF gives 2 and 3 back as long as count stays
            // below 65536.
            return (unread << 16) + count;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return 0;
    }

    /**
     * Sets one flag on every message whose id bytes equal messageId. flagIndex 0 sets the first
     * boolean (read) and flagIndex 1 the second. Any other flagIndex rewrites the record unchanged.
     * Flags are only ever set to true here, never cleared.
     */
    public static void updateMessageFlags(final byte[] messageId, final int flagIndex) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", false);
        } catch (RecordStoreException e) {
            return;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // No message is removed, so the old count can be written first and one buffer is
            // enough, unlike in removeMessage.
            dataOutputStream.writeInt(count);
            for (int i = 0; i < count; ++i) {
                final byte[] id = new byte[dataInputStream.readInt()];
                for (int j = 0; j < id.length; ++j) {
                    id[j] = dataInputStream.readByte();
                }
                final byte kind = dataInputStream.readByte();
                final String sender = dataInputStream.readUTF();
                final String text = dataInputStream.readUTF();
                boolean read = dataInputStream.readBoolean();
                boolean secondFlag = dataInputStream.readBoolean();
                // sameId starts true and is cleared on a length mismatch or on any differing byte,
                // and the loop checks every byte without stopping. Example: messageId {1, 2}
                // matches {1, 2} but not {1, 3} or {1, 2, 0}.
                boolean sameId = true;
                if (id.length == messageId.length) {
                    for (int k = 0; k < id.length; ++k) {
                        if (id[k] != messageId[k]) {
                            sameId = false;
                        }
                    }
                }
                else {
                    sameId = false;
                }
                // The id, kind, sender and text are written back exactly as read.
                dataOutputStream.writeInt(id.length);
                for (int l = 0; l < id.length; ++l) {
                    dataOutputStream.writeByte(id[l]);
                }
                dataOutputStream.writeByte(kind);
                dataOutputStream.writeUTF(sender);
                dataOutputStream.writeUTF(text);
                // For a matching message with flagIndex 0, the first flag becomes true, and a flag
                // that was already true stays true.
                if (flagIndex == 0 && sameId) {
                    dataOutputStream.writeBoolean(true);
                }
                else {
                    dataOutputStream.writeBoolean(read);
                }
                if (flagIndex == 1 && sameId) {
                    dataOutputStream.writeBoolean(true);
                }
                else {
                    dataOutputStream.writeBoolean(secondFlag);
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            // The record keeps its length, because only the values of the two booleans can change.
            SaveStore.recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Appends a message with both flags false, so countMessages counts it as unread. If the store
     * is missing, it is created with this message as its only one. Duplicate ids are not checked,
     * and updateMessageFlags and removeMessage then act on every copy.
     */
    public static void addMessage(final byte[] messageId, final byte kind, final String sender, final String text) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", false);
        } catch (RecordStoreException missing) {
            try {
                // Missing store: create it and write count 1 followed by the message into record
                // 1.
                SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", true);
                ByteArrayOutputStream byteArrayOutputStream = null;
                DataOutputStream dataOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeInt(1);
                    // The id is stored as an int length plus its bytes, so ids of different
                    // lengths can share one list.
                    dataOutputStream.writeInt(messageId.length);
                    for (int i = 0; i < messageId.length; ++i) {
                        dataOutputStream.writeByte(messageId[i]);
                    }
                    dataOutputStream.writeByte(kind);
                    dataOutputStream.writeUTF(sender);
                    dataOutputStream.writeUTF(text);
                    dataOutputStream.writeBoolean(false);
                    dataOutputStream.writeBoolean(false);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    SaveStore.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                    SaveStore.recordStore.closeRecordStore();
                    SaveStore.recordStore = null;
                    return;
                } catch (IOException e) {
                } catch (RecordStoreException e) {
                }
            } catch (RecordStoreException e) {
                return;
            }
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream newRecordBytes = null;
        DataOutputStream newRecordOut = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            newRecordBytes = new ByteArrayOutputStream();
            newRecordOut = new DataOutputStream(newRecordBytes);
            // The count is written as count + 1 before the copy loop because one message is
            // appended after it.
            newRecordOut.writeInt(count + 1);
            for (int j = 0; j < count; ++j) {
                // Each old message is copied with its variable-length id: first the length, then
                // exactly that many bytes, so the next readInt lands on the next message.
                final int idLength = dataInputStream.readInt();
                newRecordOut.writeInt(idLength);
                for (int k = 0; k < idLength; ++k) {
                    newRecordOut.writeByte(dataInputStream.readByte());
                }
                newRecordOut.writeByte(dataInputStream.readByte());
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeUTF(dataInputStream.readUTF());
                newRecordOut.writeBoolean(dataInputStream.readBoolean());
                newRecordOut.writeBoolean(dataInputStream.readBoolean());
            }
            newRecordOut.writeInt(messageId.length);
            for (int l = 0; l < messageId.length; ++l) {
                newRecordOut.writeByte(messageId[l]);
            }
            newRecordOut.writeByte(kind);
            newRecordOut.writeUTF(sender);
            newRecordOut.writeUTF(text);
            newRecordOut.writeBoolean(false);
            newRecordOut.writeBoolean(false);
            newRecordOut.close();
            newRecordBytes.close();
            // Example: a list of 2 messages becomes count 3, with the new message last.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
    }

    /**
     * Fills scrollableList with one ActionItem per stored message, in stored order. It returns
     * true only when the whole record was read and the store was closed.
     */
    public static boolean loadMessages(final ScrollableList scrollableList) {
        // Because the list is cleared first, a missing store leaves it empty, and a failure
        // partway leaves only the items added before it.
        scrollableList.clear();
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", false);
        } catch (RecordStoreException e) {
            return false;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
                final ActionItem actionItem = new ActionItem(ImageLoader.scaleWidth(124), SaveStore.graphics, new IdleInteractive());
                final byte[] id = new byte[dataInputStream.readInt()];
                for (int j = 0; j < id.length; ++j) {
                    id[j] = dataInputStream.readByte();
                }
                // The raw id bytes are kept in the same form that updateMessageFlags and
                // removeMessage compare against.
                actionItem.messageId = id;
                actionItem.kind = dataInputStream.readByte();
                actionItem.sender = dataInputStream.readUTF();
                actionItem.text = dataInputStream.readUTF();
                // The first stored flag, which updateMessageFlags sets with flagIndex 0, goes to
                // isRead; the second, set with flagIndex 1, goes to isPrivate.
                actionItem.isRead = dataInputStream.readBoolean();
                actionItem.isPrivate = dataInputStream.readBoolean();
                scrollableList.addItem(actionItem);
            }
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
            return true;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return false;
    }

    /**
     * Removes every message whose id bytes equal messageId and returns how many remain. A missing
     * store or a read error returns 0 without changing anything, which looks the same as an empty
     * store.
     */
    public static int removeMessage(final byte[] messageId) {
        try {
            SaveStore.recordStore = RecordStore.openRecordStore("PenaltyMessages", false);
        } catch (RecordStoreException e) {
            return 0;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(SaveStore.recordStore.getRecord(1));
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int count = dataInputStream.readInt();
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Kept messages go into a scratch buffer because the kept count, which is written
            // first, is known only after the scan.
            int kept = 0;
            for (int i = 0; i < count; ++i) {
                final byte[] id = new byte[dataInputStream.readInt()];
                for (int j = 0; j < id.length; ++j) {
                    id[j] = dataInputStream.readByte();
                }
                final byte kind = dataInputStream.readByte();
                final String sender = dataInputStream.readUTF();
                final String text = dataInputStream.readUTF();
                final boolean read = dataInputStream.readBoolean();
                final boolean secondFlag = dataInputStream.readBoolean();
                // keep marks an entry to keep. It is true when the id differs from messageId in
                // length or in any byte.
                boolean keep = false;
                // Example: removing {7} from messages {7}, {7, 0} and {8} keeps {7, 0} because its
                // length differs and {8} because its byte differs, so 2 is returned.
                if (id.length == messageId.length) {
                    for (int k = 0; k < id.length; ++k) {
                        if (id[k] != messageId[k]) {
                            keep = true;
                        }
                    }
                }
                else {
                    keep = true;
                }
                if (keep) {
                    dataOutputStream.writeInt(id.length);
                    for (int l = 0; l < id.length; ++l) {
                        dataOutputStream.writeByte(id[l]);
                    }
                    dataOutputStream.writeByte(kind);
                    dataOutputStream.writeUTF(sender);
                    dataOutputStream.writeUTF(text);
                    dataOutputStream.writeBoolean(read);
                    dataOutputStream.writeBoolean(secondFlag);
                    ++kept;
                }
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            ByteArrayOutputStream newRecordBytes = new ByteArrayOutputStream();
            DataOutputStream newRecordOut = new DataOutputStream(newRecordBytes);
            newRecordOut.writeInt(kept);
            newRecordOut.write(byteArrayOutputStream.toByteArray());
            newRecordOut.close();
            newRecordBytes.close();
            // With no match, the record is written back unchanged and the full count is returned.
            SaveStore.recordStore.setRecord(1, newRecordBytes.toByteArray(), 0, newRecordBytes.toByteArray().length);
            SaveStore.recordStore.closeRecordStore();
            SaveStore.recordStore = null;
            return kept;
        } catch (IOException e) {
        } catch (RecordStoreException e) {}
        return 0;
    }
}
