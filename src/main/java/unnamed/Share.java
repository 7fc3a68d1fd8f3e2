/*
 * Static shared game state: values read from text resources, the shared images and sprite set,
 * three saved slots and a table of fee flags, plus small parsers for script-like text. loadConfig
 * fills the config fields from /config_game.str and several other .str files, then calls
 * loadRecords and loadFeeSymbols. The fee methods use the table that loadFeeSymbols creates, so it
 * must have run first. The images are built lazily by loadShareImages or getSpriteSet, and
 * loadShareEntry resolves each entry. Every persisted value sits in record 1 of its own
 * RecordStore, which is opened or created on each access and closed again in a finally block.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Share {
    public static final int[] PALETTE = {0, 2283779, 4300799, 16728007, 16620547};
    /**
     * One entry per slot, 0 to 2, filled by loadRecords. A slot is null when its store holds no
     * record, and saveRecord indexes this array by the record's id.
     */
    public static final MailRecord[] savedRecords = new MailRecord[3];
    /**
     * Returned by the parse helpers when there is nothing between the brackets, so callers get
     * this same zero-length instance each time.
     */
    private static final String[] EMPTY_strings = new String[0];
    /**
     * Index i matches line i of /share.str. An entry whose name ends in neither .png nor .pix
     * stays null.
     */
    private static Image[] shareImages;
    /**
     * Null until loadShareImages has completed; a non-null value is what marks the shared images
     * as loaded.
     */
    private static TextPanel spriteSet;
    /**
     * Null until loadFeeSymbols runs. setFee, clearFee and isFee dereference it, so calling them
     * earlier throws NullPointerException.
     */
    private static org.lorrarix.micro.util.SymbolTable feeSymbols;
    public static int cfgDoubleTapTime;
    public static int cfgWarpDelay;
    public static int cfgCameraFollowSpeed;
    public static int cfgLetterboxColor;
    public static int cfgLetterboxFadeSpeed;
    public static int cfgSystemBoxMinPaddingY;
    public static int cfgSystemBoxMaxPaddingY;
    public static int cfgSystemBoxMaxPaddingX;
    public static int cfgSystemBoxColor;
    public static int cfgDialogColor;
    public static int cfgDialogLineSpacing;
    public static int cfgDialogScrollSpeed;
    public static int cfgHeroWalkSpeed;
    public static int cfgHeroRunSpeed;
    public static int cfgHeroPushSpeed;
    public static int cfgHeroCarrySpeed;
    public static int cfgHeroDetourDistance;
    public static int cfgNpcCount;
    public static int cfgNpcMinMoveDistance;
    public static int cfgNpcMaxMoveDistance;
    public static int cfgNpcMinStandTime;
    public static int cfgNpcMaxStandTime;
    public static int cfgBirdSpeed;
    public static int cfgSquirrelSpeed;
    public static int cfgSquirrelChance;
    public static int cfgBattleCameraMaxSpeed;
    public static int cfgHpTrailFadeSpeed;
    public static int cfgNumberMinSpeedX;
    public static int cfgNumberMaxSpeedX;
    public static int cfgNumberSpeedY;
    public static int cfgNumberAccelY;
    public static int cfgStoneThrowSpeed;
    public static int cfgSkillQueueLength;
    public static int[][] smallStoneZones;
    public static int[][] bigStoneZones;
    public static String helpText;
    public static String aboutText;
    public static String stoneDropOreText;
    public static String lotteryText;
    public static String systemFrameX;
    public static String systemFrameY;
    public static String heroBattleX;
    public static String heroBattleY;
    public static String enemyOneBattleX;
    public static String enemyOneBattleY;
    public static String enemyTwoBattleX;
    public static String enemyTwoBattleY;
    public static String[] tipTexts;
    public static String[][] itemRows;
    public static String[][] mainTasks;
    public static String[][] sideTasks;
    public static String mapMarkerText;
    public static String[] skillNames;
    public static Font defaultFont = org.lorrarix.micro.engine.Layout.defaultFont;

    /**
     * All steps share one try block, so the first exception, such as a value that Integer.parseInt
     * rejects, stops every later assignment. Fields not reached keep their previous values, and
     * loadRecords and loadFeeSymbols are skipped.
     */
    public static final void loadConfig() throws IOException {
        try {
            org.lorrarix.micro.util.ConfigFile config = new org.lorrarix.micro.util.ConfigFile("/config_game.str");
            cfgDoubleTapTime = Integer.parseInt(config.get("双击按键"));
            cfgWarpDelay = Integer.parseInt(config.get("扭曲延迟"));
            Integer.parseInt(config.get("白天时间"));
            Integer.parseInt(config.get("晚上时间"));
            cfgCameraFollowSpeed = Integer.parseInt(config.get("镜头跟随速度"));
            cfgLetterboxColor = Integer.parseInt(config.get("屏幕黑边颜色"));
            cfgLetterboxFadeSpeed = Integer.parseInt(config.get("屏幕黑边渐变速度"));
            Integer.parseInt(config.get("面板背景色"));
            Integer.parseInt(config.get("面板边框色"));
            Integer.parseInt(config.get("容器背景色"));
            cfgSystemBoxMinPaddingY = Integer.parseInt(config.get("系统框最小上下边距"));
            cfgSystemBoxMaxPaddingY = Integer.parseInt(config.get("系统框最大上下边距"));
            Integer.parseInt(config.get("系统框最小左右边距"));
            cfgSystemBoxMaxPaddingX = Integer.parseInt(config.get("系统框最大左右边距"));
            cfgSystemBoxColor = Integer.parseInt(config.get("系统框背景色"));
            cfgDialogColor = Integer.parseInt(config.get("对话框背景色"));
            cfgDialogLineSpacing = Integer.parseInt(config.get("对话框文字行间距"));
            cfgDialogScrollSpeed = Integer.parseInt(config.get("对话框文字滚动速度"));
            cfgHeroWalkSpeed = Integer.parseInt(config.get("主角走路速度"));
            cfgHeroRunSpeed = Integer.parseInt(config.get("主角跑步速度"));
            cfgHeroPushSpeed = Integer.parseInt(config.get("主角推重物移动速度"));
            cfgHeroCarrySpeed = Integer.parseInt(config.get("主角举东西移动速度"));
            cfgHeroDetourDistance = Integer.parseInt(config.get("主角自动绕路距离"));
            cfgStoneThrowSpeed = Integer.parseInt(config.get("主角扔出的石头飞行速度"));
            cfgNpcCount = Integer.parseInt(config.get("NPC数量"));
            cfgNpcMinMoveDistance = Integer.parseInt(config.get("NPC最小移动距离"));
            cfgNpcMaxMoveDistance = Integer.parseInt(config.get("NPC最大移动距离"));
            cfgNpcMinStandTime = Integer.parseInt(config.get("NPC最短站立时间"));
            cfgNpcMaxStandTime = Integer.parseInt(config.get("NPC最长站立时间"));
            cfgBirdSpeed = Integer.parseInt(config.get("小鸟飞行速度"));
            cfgSquirrelSpeed = Integer.parseInt(config.get("松鼠逃跑速度"));
            cfgSquirrelChance = Integer.parseInt(config.get("松鼠出现概率"));
            Integer.parseInt(config.get("战地摄像机最大角度"));
            Integer.parseInt(config.get("战地摄像机仰角修正系数"));
            cfgBattleCameraMaxSpeed = Integer.parseInt(config.get("战地摄像机最大移动速度"));
            Integer.parseInt(config.get("敌人种类"));
            cfgHpTrailFadeSpeed = Integer.parseInt(config.get("被攻击方生命残影消逝速度"));
            Integer.parseInt(config.get("生命值最大显示位数"));
            cfgNumberMaxSpeedX = Integer.parseInt(config.get("战斗数值水平最大速度"));
            cfgNumberSpeedY = Integer.parseInt(config.get("战斗数值垂直速度"));
            cfgNumberAccelY = Integer.parseInt(config.get("战斗数值垂直加速度"));
            Integer.parseInt(config.get("伤害数值间距"));
            Integer.parseInt(config.get("爆击数值间距"));
            Integer.parseInt(config.get("恢复数值间距"));
            Integer.parseInt(config.get("技能图标间距"));
            // cfgNumberMinSpeedX is never assigned here and stays zero.
            cfgSkillQueueLength = Integer.parseInt(config.get("技能列队长度"));
            // parseZones returns null for text that is absent, not wrapped in braces, or
            // unparsable, so either zone array may be null after loading.
            smallStoneZones = parseZones(config.get("小石头控制区域"));
            bigStoneZones = parseZones(config.get("大石头控制区域"));
            stoneDropOreText = config.get("砸石头掉落矿石");
            lotteryText = config.get("抽奖");
            systemFrameX = config.get("系统框X坐标");
            systemFrameY = config.get("系统框Y坐标");
            heroBattleX = config.get("主角战斗X坐标");
            heroBattleY = config.get("主角战斗Y坐标");
            enemyOneBattleX = config.get("敌一战斗X坐标");
            enemyOneBattleY = config.get("敌一战斗Y坐标");
            enemyTwoBattleX = config.get("敌二战斗X坐标");
            enemyTwoBattleY = config.get("敌二战斗Y坐标");
            config.get("按键提示X坐标");
            config.get("按键提示Y坐标");
            config.get("主角战斗属性框X坐标");
            config.get("主角战斗属性框Y坐标");
            config.get("敌一战斗属性框X坐标");
            config.get("敌一战斗属性框Y坐标");
            config.get("敌二战斗属性框X坐标");
            config.get("敌二战斗属性框Y坐标");
            config.get("左战斗属性框X坐标");
            config.get("左战斗属性框Y坐标");
            config.get("右战斗属性框X坐标");
            config.get("右战斗属性框Y坐标");
            config.get("被攻击方生命槽X坐标");
            config.get("被攻击方生命槽Y坐标");
            config.get("技能图标X坐标");
            config.get("技能图标Y坐标");
            helpText = config.get("帮助");
            aboutText = config.get("关于");
            mapMarkerText = config.get("对话框中地图名的标记符");
            tipTexts = org.lorrarix.micro.util.TextResource.readLines("/tips.str");
            String[] itemLines = org.lorrarix.micro.util.TextResource.readLines("/config_item.str");
            // Row i holds the '|'-separated fields of line i of /config_item.str, so rows may
            // differ in length.
            itemRows = new String[itemLines.length][];

            for(int i = 0; i < itemRows.length; ++i) {
                itemRows[i] = org.lorrarix.micro.util.GameUtil.split(itemLines[i], "|");
            }

            String[] taskLines = org.lorrarix.micro.util.TextResource.readLines("/task.str");
            int mainCount = 0;
            int sideCount = 0;

            String[] taskFields;
            // This first pass only sizes the arrays. A line counts as main when its first field is
            // exactly "主线", and any other first field counts as side. For example, the lines main,
            // main, side give mainCount 2 and sideCount 1.
            for(int i = 0; i < taskLines.length; ++i) {
                taskFields = org.lorrarix.micro.util.GameUtil.split(taskLines[i], "|");
                if (taskFields[0].equals("主线")) {
                    ++mainCount;
                } else {
                    ++sideCount;
                }
            }

            // Each task row keeps fields 1 and 2 of its line. A line with fewer than three fields
            // throws ArrayIndexOutOfBoundsException, which ends the whole load through the catch
            // below.
            mainTasks = new String[mainCount][2];
            sideTasks = new String[sideCount][2];

            // main-line tasks are taken from the first lines, side tasks from the rest
            int row;
            for(row = 0; row < mainTasks.length; ++row) {
                taskFields = org.lorrarix.micro.util.GameUtil.split(taskLines[row], "|");
                mainTasks[row][0] = taskFields[1];
                mainTasks[row][1] = taskFields[2];
            }

            for(row = 0; row < sideTasks.length; ++row) {
                taskFields = org.lorrarix.micro.util.GameUtil.split(taskLines[row + mainCount], "|");
                sideTasks[row][0] = taskFields[1];
                sideTasks[row][1] = taskFields[2];
            }

            // The line count sizes the array, and each name is then read by its index into the
            // same file.
            skillNames = new String[org.lorrarix.micro.util.TextResource.countLines("/skill.str")];

            for(row = 0; row < skillNames.length; ++row) {
                skillNames[row] = org.lorrarix.micro.util.TextResource.readLine("/skill.str", row);
            }

            // Slots and fee flags load only after every config value above has parsed, because an
            // earlier exception jumps straight to the catch.
            loadRecords();
            loadFeeSymbols();
        } catch (Exception e) {
            org.lorrarix.micro.engine.Layout.getInstance().reportError(e, "loadConfig()", 1);
        }

    }

    /**
     * The outer guard skips everything once the sprite set exists. The inner guard lets a later
     * call reuse images already decoded if building the sprite set failed the first time.
     */
    public static final void loadShareImages() throws IOException {
        if (spriteSet == null) {
            if (shareImages == null) {
                // One entry per line of /share.str. Passing "share.bin" makes loadShareEntry read
                // line i of that same file.
                ResourceEntry[] entries = new ResourceEntry[org.lorrarix.micro.util.TextResource.countLines("/share.str")];

                int i;
                for(i = 0; i < entries.length; ++i) {
                    entries[i] = loadShareEntry("", "share.bin", i);
                }

                shareImages = new Image[entries.length];

                for(i = 0; i < shareImages.length; ++i) {
                    // The file suffix picks the decoder. PNG bytes go to Image.createImage, while
                    // .pix bytes are read as a PixelImage and turned into an RGB image with alpha
                    // processing on.
                    if (entries[i].name.endsWith(".png")) {
                        shareImages[i] = Image.createImage(entries[i].data, 0, entries[i].data.length);
                    } else if (entries[i].name.endsWith(".pix")) {
                        org.lorrarix.micro.util.PixelImage pixelImage = org.lorrarix.micro.util.PixelImage.read(org.lorrarix.micro.util.GameUtil.openStream(entries[i].data, 0, entries[i].data.length));
                        shareImages[i] = Image.createRGBImage(pixelImage.pixels, pixelImage.width, pixelImage.height, true);
                    }
                }
            }

            // Built last so that spriteSet only becomes non-null once every image has been
            // created.
            spriteSet = new TextPanel(shareImages, org.lorrarix.micro.game.AnimationData.load("/share.ant"));
        }

    }

    /**
     * Returns the shared sprite set, loading the images on first use. Any IOException from the
     * load propagates to the caller.
     */
    public static final TextPanel getSpriteSet() throws IOException {
        if (spriteSet == null) {
            loadShareImages();
        }

        return spriteSet;
    }

    /**
     * Maps a direction word to a single bit: up 1, down 2, left 4, right 8. "keep" gives -1.
     * Matching is case-sensitive, and any other word throws IllegalArgumentException.
     */
    public static final int parseDirection(String name) {
        if (name.equals("up")) {
            return 1;
        } else if (name.equals("down")) {
            return 2;
        } else if (name.equals("left")) {
            return 4;
        } else if (name.equals("right")) {
            return 8;
        } else if (name.equals("keep")) {
            return -1;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static final String[] splitSemicolon(String text) {
        return org.lorrarix.micro.util.GameUtil.split(text, ";");
    }

    /**
     * Returns the text between the first '.' and the first '('. For example, "hero.walk(1,2)"
     * gives "walk". With no '.', the search starts at index 0. With no '(', substring throws.
     */
    public static final String extractName(String text) {
        return text.substring(text.indexOf(".") + 1, text.indexOf("("));
    }

    /**
     * Takes the text between the first '(' and the first ')' and splits it on ','. For example,
     * "a.b(1,2)" gives {"1","2"}. Empty or blank contents give EMPTY_strings.
     */
    public static final String[] parseParams(String text) {
        text = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
        return text.trim().length() > 0 ? org.lorrarix.micro.util.GameUtil.split(text, ",") : EMPTY_strings;
    }

    /**
     * Works the same way as parseParams, but splits the bracket contents on '|' to get a list of
     * choices.
     */
    public static final String[] parseOptions(String text) {
        text = text.substring(text.indexOf("(") + 1, text.indexOf(")"));
        return text.trim().length() > 0 ? org.lorrarix.micro.util.GameUtil.split(text, "|") : EMPTY_strings;
    }

    /**
     * Text without '[' gives EMPTY_strings. For example, "x[3,4]" gives {"3","4"}. A '[' with no
     * later ']' makes substring throw.
     */
    public static final String[] parseBracketParams(String text) {
        int start = text.indexOf("[");
        if (start == -1) {
            return EMPTY_strings;
        } else {
            text = text.substring(start + 1, text.indexOf("]"));
            return text.trim().length() > 0 ? org.lorrarix.micro.util.GameUtil.split(text, ",") : EMPTY_strings;
        }
    }

    // parses "{x,y,w,h,direction},{...}" into rows of five ints
    public static final int[][] parseZones(String text) {
        // For example, "{1,2,3,4,up},{5,6,7,8,keep}" loses its outer braces, splits on "},{" into
        // two parts, and gives {1,2,3,4,1} and {5,6,7,8,-1}. Any bad number or direction prints
        // the stack trace, and null is returned instead of a partial array.
        if (text != null && text.startsWith("{") && text.endsWith("}")) {
            String[] zoneTexts = org.lorrarix.micro.util.GameUtil.split(text.substring(1, text.length() - 1), "},{");
            int[][] zones = new int[zoneTexts.length][];

            try {
                for(int i = 0; i < zones.length; ++i) {
                    String[] values = org.lorrarix.micro.util.GameUtil.split(zoneTexts[i], ",");
                    int[] zone = new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), parseDirection(values[4])};
                    zones[i] = zone;
                }

                return zones;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Null elements are skipped, and the search stops at the first animation that uses the image.
     */
    public static final boolean anyUsesImage(org.lorrarix.micro.game.AnimationData[] animations, int imageIndex) {
        for(int i = 0; i < animations.length; ++i) {
            if (animations[i] != null && animations[i].usesImage(imageIndex)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each slot reads its own store, "/GYKD_TITLE" plus the slot number, creating it if absent.
     * Record 1 holds an int count, that many ints, a long, and three UTF strings. A read error is
     * reported and leaves that slot's previous value, and the next slot is still read.
     */
    public static final void loadRecords() {
        for(int slot = 0; slot < savedRecords.length; ++slot) {
            RecordStore store = null;
            DataInputStream input = null;

            try {
                store = RecordStore.openRecordStore("/GYKD_TITLE" + slot, true);
                if (store.getNumRecords() == 0) {
                    savedRecords[slot] = null;
                    // The continue still runs the finally block, so the freshly created empty
                    // store is closed.
                    continue;
                }

                byte[] record = store.getRecord(1);
                input = org.lorrarix.micro.util.GameUtil.openStream(record, 0, record.length);
                int[] values = new int[input.readInt()];

                for(int i = 0; i < values.length; ++i) {
                    values[i] = input.readInt();
                }

                // The slot number becomes the record's id, which is what lets saveRecord write it
                // back to the same store.
                savedRecords[slot] = new MailRecord(slot, values, input.readLong(), input.readUTF(), input.readUTF(), input.readUTF());
            } catch (Exception e) {
                org.lorrarix.micro.engine.Layout.getInstance().reportError(e, "Share.initRecord()", 1);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Writes the record into the store of its slot (its id) in the layout loadRecords reads, and
     * makes it the slot's record; a write error leaves the slot as it was.
     */
    public static final void saveRecord(MailRecord record) {
        RecordStore store = null;
        DataOutputStream output = null;

        try {
            // The store name is built from record.id in the same way loadRecords builds it from
            // the slot, so both methods address the same store.
            store = RecordStore.openRecordStore("/GYKD_TITLE" + record.id, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            output.writeInt(record.rewards.length);

            for(int i = 0; i < record.rewards.length; ++i) {
                output.writeInt(record.rewards[i]);
            }

            output.writeLong(record.getTime());
            output.writeUTF(record.title);
            output.writeUTF(record.content);
            output.writeUTF(record.sender);
            byte[] data = bytes.toByteArray();
            // The first save adds record 1; a later one replaces it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            // The array is updated only after the store write. An id outside 0 to 2 throws here
            // after the data has been written, and that error is caught and reported.
            savedRecords[record.id] = record;
        } catch (Throwable e) {
            org.lorrarix.micro.engine.Layout.getInstance().reportError(e, "Share.saveRecord()", 1);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Sets key "fee" plus the index to 1 through the table's "key=value" form, then rewrites the
     * whole table to storage at once.
     */
    public static final void setFee(int index) {
        feeSymbols.property("fee" + index + "=" + 1);
        saveFeeSymbols();
    }

    /**
     * Stores 0 for the key and persists the table, just as setFee does.
     */
    public static final void clearFee(int index) {
        feeSymbols.property("fee" + index + "=" + 0);
        saveFeeSymbols();
    }

    /**
     * True only when the stored long for "fee" plus the index equals exactly 1.
     */
    public static final boolean isFee(int index) {
        return feeSymbols.property("fee" + index) == 1L;
    }

    /**
     * A fresh table always replaces the old one before reading, so a read failure leaves it empty
     * or partly filled. The record layout is an int count followed by that many pairs of a UTF key
     * and a long value, the same layout saveFeeSymbols writes.
     */
    public static final void loadFeeSymbols() {
        feeSymbols = new org.lorrarix.micro.util.SymbolTable();
        RecordStore store = null;
        DataInputStream input = null;

        try {
            store = RecordStore.openRecordStore("/dyd_GYKD", true);
            if (store.getNumRecords() > 0) {
                byte[] record = store.getRecord(1);
                input = org.lorrarix.micro.util.GameUtil.openStream(record, 0, record.length);
                int count = input.readInt();

                for(int i = 0; i < count; ++i) {
                    // Each pair is fed back as "key=value" text, the same assignment form that
                    // setFee uses.
                    feeSymbols.property(input.readUTF() + "=" + input.readLong());
                }
            }
        } catch (Exception e) {
            org.lorrarix.micro.engine.Layout.getInstance().reportError(e, "Share.initFeeSymbol()", 1);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Serialises every key in the table with its long value and replaces record 1, adding the
     * record on the first save. Errors are reported rather than thrown.
     */
    private static void saveFeeSymbols() {
        RecordStore store = null;
        ByteArrayOutputStream bytes = null;
        DataOutputStream output = null;

        try {
            store = RecordStore.openRecordStore("/dyd_GYKD", true);
            bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            String[] keys = feeSymbols.keys();
            output.writeInt(keys.length);

            for(int i = 0; i < keys.length; ++i) {
                output.writeUTF(keys[i]);
                output.writeLong(feeSymbols.property(keys[i]));
            }

            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable e) {
            org.lorrarix.micro.engine.Layout.getInstance().reportError(e, "Share.saveFeeSymbol()", 1);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bytes != null) {
                try {
                    bytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Adds three to the configured hero run speed. For example, a run speed of 5 gives 8.
     */
    public static final int getSpacing() {
        return cfgHeroRunSpeed + 3;
    }

    /**
     * Strips ".bin" to find the list file. For example, "share.bin" reads line index of
     * /share.str, and that line is loaded as the resource "/" plus the line. A bin name without
     * ".bin" or an empty line makes substring or charAt throw.
     */
    public static final ResourceEntry loadShareEntry(String prefix, String binName, int index) throws IllegalArgumentException, IOException {
        String baseName = binName.substring(0, binName.indexOf(".bin"));
        String entryName = org.lorrarix.micro.util.TextResource.readLine("/" + baseName + ".str", index);
        String path = "/" + entryName;
        // an entry "#name_index" points to an entry listed for another bin
        if (entryName.charAt(0) == '#') {
            String[] parts = org.lorrarix.micro.util.GameUtil.split(entryName.substring(1), "_");
            return loadShareEntry(prefix, parts[0] + ".bin", Integer.parseInt(parts[1]));
        } else {
            byte[] data = org.lorrarix.micro.util.GameUtil.readBytes(Share.class.getResourceAsStream(path));
            // The entry name is kept so that loadShareImages can choose a decoder from its suffix.
            return new ResourceEntry(entryName, data);
        }
    }
}
