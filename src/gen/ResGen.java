/*
 * Turns the text sources in the source directory into the game's binary resource files in the
 * output directory. main runs the steps in a fixed order. images must come before groups, because
 * it fills the sizes map that groups reads to centre each frame. sounds writes the header /0
 * together with the WAV files, and each level block becomes one file. Every output goes through
 * write, and a malformed line ends the run with an IOException or NumberFormatException.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Builds the game's binary resources from the readable sources in src/data.
 * Usage: java -Djava.awt.headless=true src/gen/ResGen.java src/data outputDir
 * Writes /0 (header: strings index, sound table), /en/1, /es/1, /ptbr/1 (strings tables),
 * the sound WAVs, /47../74 (sprite groups), /119../142 (levels) and /i/<id>.png (images).
 */
public class ResGen {
    /**
     * Resource number of the strings table: sounds writes it as the header's first field, and
     * strings uses it as the file name under each language folder.
     */
    static final int STRINGS_INDEX = 1;
    /**
     * Each language file needs at least this many lines; extra lines are kept.
     */
    static final int MIN_STRINGS = 327;

    /**
     * Set once by main; records and write resolve every name against these two paths.
     */
    static Path src;
    static Path out;
    /**
     * Image id to {width, height}. It is filled by images and read by groups, and a later record
     * for the same id replaces the earlier one.
     */
    static final Map<Integer, int[]> sizes = new HashMap<>();

    /**
     * args[0] is the source folder and args[1] the output folder.
     */
    public static void main(String[] args) throws IOException {
        src = Path.of(args[0]);
        out = Path.of(args[1]);
        images();
        for (String lang : new String[] {"en", "es", "ptbr"})
            strings(lang);
        sounds();
        groups();
        levels();
    }

    /** Lines of a source file without comments and blank lines, split into words. */
    static List<String[]> records(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        // Only lines whose first non-blank character is # are comments; a # later in a line stays
        // part of a word.
        for (String line : Files.readAllLines(src.resolve(name), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Trimming first lets indented comments be skipped and keeps the split from yielding
            // an empty first word, so "  12   3 " gives {"12", "3"}.
            if (!line.isEmpty() && !line.startsWith("#"))
                list.add(line.split("\\s+"));
        }
        return list;
    }

    static void write(String name, byte[] data) throws IOException {
        Path p = out.resolve(name);
        // Creates folders such as i/ or en/ on first use; it does nothing when they already exist.
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    // ---- images: "id[-last] width height RRGGBB|oRRGGBB" -> /i/<id>.png
    static void images() throws IOException {
        for (String[] r : records("images.txt")) {
            // "10-12" gives first 10 and last 12; a plain "7" gives 7 and 7.
            String[] range = r[0].split("-");
            int first = Integer.parseInt(range[0]);
            int last = range.length > 1 ? Integer.parseInt(range[1]) : first;
            int w = Integer.parseInt(r[1]), h = Integer.parseInt(r[2]);
            boolean outline = r[3].startsWith("o");
            // Alpha is forced opaque, so "oFF0000" becomes outline mode with colour 0xFFFF0000.
            int rgb = 0xff000000 | Integer.parseInt(outline ? r[3].substring(1) : r[3], 16);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (!outline || x == 0 || y == 0 || x == w - 1 || y == h - 1)
                        img.setRGB(x, y, rgb);
            // The PNG is encoded once per record, and the same bytes are written for every id in
            // the range.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            for (int id = first; id <= last; id++) {
                sizes.put(id, new int[] {w, h});
                write("i/" + id + ".png", png.toByteArray());
            }
        }
    }

    // ---- strings: line k of strings/<lang>.txt is string k; "\n" in a line is a line break.
    // Table = writeUTF(all texts joined) + writeUTF(one char per text holding its length).
    static void strings(String lang) throws IOException {
        List<String> lines = Files.readAllLines(src.resolve("strings/" + lang + ".txt"), StandardCharsets.UTF_8);
        if (lines.size() < MIN_STRINGS)
            throw new IOException(lang + ": " + lines.size() + " strings, need " + MIN_STRINGS);
        StringBuilder text = new StringBuilder(), lengths = new StringBuilder();
        for (String line : lines) {
            // The two characters backslash and n become one newline, so the text "a\nb" counts 3
            // characters, not 4.
            String s = line.replace("\\n", "\n");
            text.append(s);
            // Each length is stored as one char, so string k starts at the sum of the lengths
            // before it: "Hi" and "Go!" give text "HiGo!" and lengths 2, 3, and string 1 starts at
            // 2.
            lengths.append((char) s.length());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        // writeUTF limits each encoded part to 65535 bytes and throws UTFDataFormatException
        // beyond that.
        d.writeUTF(text.toString());
        d.writeUTF(lengths.toString());
        write(lang + "/" + STRINGS_INDEX, buf.toByteArray());
    }

    // ---- header /0 and sound files: "soundId resource mime toneHz ms", one player slot per sound
    static void sounds() throws IOException {
        // The soundId column is not read: sound i is simply the i-th record in file order.
        List<String[]> list = records("sounds.txt");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        // Header layout, big-endian as DataOutputStream writes it: u16 strings index, u16 count,
        // then count identity slot entries, then u16 count again and, per sound, u16 resource and
        // u8 mime.
        d.writeShort(STRINGS_INDEX);
        d.writeShort(list.size());
        for (int i = 0; i < list.size(); i++)
            d.writeShort(i);                               // sound id i plays slot i
        d.writeShort(list.size());
        for (String[] r : list) {
            int res = Integer.parseInt(r[1]);
            d.writeShort(res);
            // writeByte keeps only the low 8 bits of the mime value.
            d.writeByte(Integer.parseInt(r[2]));
            // Each tone is written to the file named by its resource number, before the header
            // itself.
            write("" + res, wav(Integer.parseInt(r[3]), Integer.parseInt(r[4])));
        }
        write("0", buf.toByteArray());
    }

    static byte[] wav(int hz, int ms) throws IOException {
        // At 8000 Hz with 8-bit mono samples, one sample is one byte: 250 ms gives n = 2000.
        int rate = 8000, n = rate * ms / 1000;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size is the data plus the 36 header bytes that follow this field.
        le(buf, 36 + n, 4);
        buf.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(buf, 16, 4);
        le(buf, 1, 2);            // PCM
        le(buf, 1, 2);            // mono
        le(buf, rate, 4);
        le(buf, rate, 4);         // bytes per second
        le(buf, 1, 2);            // block align
        le(buf, 8, 2);            // bits per sample
        buf.write("data".getBytes(StandardCharsets.US_ASCII));
        le(buf, n, 4);
        for (int i = 0; i < n; i++)
            buf.write(hz == 0 ? 128 : (i * 2 * hz / rate) % 2 == 0 ? 160 : 96);
        return buf.toByteArray();
    }

    /**
     * Writes the low `bytes` bytes of v little-endian and drops any higher bytes, so v 0x1234 with
     * 2 bytes gives 34 12.
     */
    static void le(ByteArrayOutputStream buf, int v, int bytes) {
        for (int i = 0; i < bytes; i++)
            buf.write(v >> (8 * i) & 255);
    }

    // ---- sprite groups: "group entry ms image..." -> s8 entries; per entry u16 LE ms, u8 frames;
    // per frame u8 parts (1), u16 LE (image - 6), s8 dx, s8 dy. "group anchor dx dy" centres the
    // group's frames dx, dy from the drawn position instead of on it.
    static void groups() throws IOException {
        Map<Integer, List<String[]>> byGroup = new HashMap<>();
        Map<Integer, int[]> anchors = new HashMap<>();
        // Anchor lines set a group's offset, and a later anchor replaces an earlier one. Every
        // other line is an entry, kept in file order under its group number.
        for (String[] r : records("groups.txt"))
            if (r[1].equals("anchor"))
                anchors.put(Integer.parseInt(r[0]), new int[] {Integer.parseInt(r[2]), Integer.parseInt(r[3])});
            else
                byGroup.computeIfAbsent(Integer.parseInt(r[0]), k -> new ArrayList<>()).add(r);
        // Every group from 47 to 74 must have entries, or the run stops.
        for (int g = 47; g <= 74; g++) {
            List<String[]> entries = byGroup.get(g);
            if (entries == null)
                throw new IOException("group " + g + " missing");
            // Without an anchor the offset is {0, 0}, so frames are centred on the drawn position.
            int[] anchor = anchors.getOrDefault(g, new int[2]);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The entry count takes one byte; write keeps only the low 8 bits.
            buf.write(entries.size());
            for (int e = 0; e < entries.size(); e++) {
                String[] r = entries.get(e);
                // Entries must be numbered 0, 1, 2… in file order; a gap or a duplicate aborts the
                // run.
                if (Integer.parseInt(r[1]) != e)
                    throw new IOException("group " + g + ": entry " + r[1] + " out of order");
                le(buf, Integer.parseInt(r[2]), 2);
                buf.write(r.length - 3);
                for (int f = 3; f < r.length; f++) {
                    int id = Integer.parseInt(r[f]);
                    int[] wh = sizes.get(id);
                    if (wh == null)
                        throw new IOException("group " + g + ": image " + id + " not in images.txt");
                    buf.write(1);
                    le(buf, id - 6, 2);
                    // The offset is the anchor minus half the size. A 16x10 image with anchor 0,
                    // -4 gives dx -8 and dy -9, stored as two's-complement bytes.
                    buf.write(anchor[0] - wh[0] / 2);
                    buf.write(anchor[1] - wh[1] / 2);
                }
            }
            write("" + g, buf.toByteArray());
        }
    }

    // ---- levels: blocks of levels.txt -> resource 118 + stage
    static void levels() throws IOException {
        // Lines after a "level" line belong to it. A level is written when the next one starts,
        // and the last one after the loop.
        Level level = null;
        for (String[] r : records("levels.txt")) {
            if (r[0].equals("level")) {
                if (level != null)
                    level.write();
                level = new Level(r);
            } else
                level.add(r);
        }
        level.write();
    }

    static class Level {
        final int stage, width, height;
        final List<int[]> spawns = new ArrayList<>(), pickups = new ArrayList<>(),
            hazards = new ArrayList<>(), enemies = new ArrayList<>(), objects = new ArrayList<>();

        Level(String[] r) {
            stage = Integer.parseInt(r[1]);
            width = Integer.parseInt(r[2]);
            height = Integer.parseInt(r[3]);
        }

        void add(String[] r) throws IOException {
            // Every field after the keyword is parsed as an int, so a record needs as many fields
            // as its section reads.
            int[] v = new int[r.length - 1];
            for (int i = 1; i < r.length; i++)
                v[i - 1] = Integer.parseInt(r[i]);
            switch (r[0]) {
                // A start record becomes spawn kind 0. A msg record supplies its own kind, so a
                // msg with kind 0 also counts as a start in write.
                case "start": spawns.add(new int[] {0, v[0], v[1]}); break;
                case "msg": spawns.add(v); break;
                case "pickup": pickups.add(v); break;
                case "hazard": hazards.add(v); break;
                case "enemy": enemies.add(v); break;
                case "object": objects.add(v); break;
                default: throw new IOException("level " + stage + ": unknown record " + r[0]);
            }
        }

        void write() throws IOException {
            // Only spawns of kind 0 are counted: zero or two or more abort that level.
            if (spawns.stream().filter(s -> s[0] == 0).count() != 1)
                throw new IOException("level " + stage + ": needs exactly one start record");
            // Sorts by the y field, largest first, so y values 5, 20, 12 become 20, 12, 5.
            // List.sort is stable, so equal y values keep file order.
            hazards.sort((a, b) -> b[2] - a[2]);
            enemies.sort((a, b) -> b[2] - a[2]);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            buf.write(new byte[8], 0, 8);                  // header, skipped by the reader
            // Width takes one byte and height two bytes little-endian.
            buf.write(width);
            le(buf, height, 2);
            section4(buf, spawns);                         // A: kind, x, y
            buf.write(0);                                  // pad byte
            section4(buf, pickups);                        // B: layer, x, y
            section4(buf, hazards);                        // C: tile, x, y
            // Each section is prefixed by its length in bytes, not its entry count: 8 per enemy, 7
            // per object and 4 per section4 entry.
            le(buf, enemies.size() * 8, 2);                // D: 0, type, x, y, facing, 0, pattern
            for (int[] e : enemies) {
                buf.write(0);
                buf.write(e[0]);
                buf.write(e[1]);
                le(buf, e[2], 2);
                buf.write(e[3]);
                buf.write(0);
                buf.write(e[4]);
            }
            le(buf, objects.size() * 7, 2);                // E: sprite, 0, x*8, y*8, slot
            for (int[] o : objects) {
                buf.write(o[0]);
                buf.write(0);
                // Object coordinates are scaled by 8 here, so x 3 is stored as 24.
                le(buf, o[1] * 8, 2);
                le(buf, o[2] * 8, 2);
                buf.write(o[3]);
            }
            // Stage 1 is written as file 119.
            ResGen.write("" + (118 + stage), buf.toByteArray());
        }

        /**
         * Each entry is two single bytes followed by a u16 little-endian, after a u16 byte-length
         * prefix.
         */
        static void section4(ByteArrayOutputStream buf, List<int[]> list) {
            le(buf, list.size() * 4, 2);
            for (int[] v : list) {
                buf.write(v[0]);
                buf.write(v[1]);
                le(buf, v[2], 2);
            }
        }
    }
}
