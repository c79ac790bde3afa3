package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in game server: the records the client downloads, made at start as blank
 * placeholder art. Every image is a flat shape; fonts are the bundled font converted to the palette
 * form; run-length packing is the one PaletteDecoder unpacks.
 */
final class StandInArt {
    static final int VERSION = 1;
    static final int SHEET = -840228975;
    static final int SMILEYS = -796466488;
    static final int CARO = -1911327992;
    static final int XIANGQI = -549092553;
    static final int GO = -797182956;
    static final int[] FONTS = {-1468288762, -469286940, -682751353, -140758234, -604407158};

    /** Sprite-sheet keys with their width and height; a fourth value makes a hollow frame. */
    private static final int[][] SHEET_IMAGES = {
        {-94630996, 40, 30}, {-99341, 40, 30, 0}, {-3327275, 12, 12}, {-49, 10, 10}, {-50, 10, 10},
        {-401578309, 52, 68, 0}, {-97604824, 52, 52, 0}, {-3029869, 12, 12}, {-108386723, 12, 12},
        {-104079552, 12, 12}, {-3551, 12, 12}, {-109935, 12, 12}, {-3365, 16, 16}, {-110414, 16, 16},
        {-3347807, 8, 24}, {-3466, 24, 24}, {-3154, 60, 24}, {-975628804, 12, 12}, {-116765, 36, 12},
        {-3739, 8, 8}, {-1194824568, 8, 8}, {-3317598, 16, 16}, {-934531685, 24, 8},
        {-1361216041, 56, 56}, {-1624698470, 56, 56}};

    static byte[] record(int key) {
        try {
            switch (key) {
                case SHEET:
                    return sheet();
                case SMILEYS:
                    return smileys();
                case CARO:
                case GO:
                    return withHeader(pieces(3), 5);
                case XIANGQI:
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeByte(0);
                    byte[] pieces = pieces(StandInTables.FACE_DOWN + 1);
                    out.writeInt(pieces.length);
                    out.write(pieces);
                    byte[] mark = png(12, 12, 0x333333, true);
                    out.writeInt(mark.length);
                    out.write(mark);
                    return bytes.toByteArray();
            }
            for (int i = 0; i < FONTS.length; i++) {
                if (FONTS[i] == key)
                    return font();
            }
            return png(40, 40, 0x606060 | key & 0x9F9F9F, false);
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** A flat image, as a disc when round, in a colour made from the given one. */
    static byte[] png(int width, int height, int rgb, boolean round) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        if (round)
            g.fillOval(0, 0, width - 1, height - 1);
        else if (rgb >= 0)
            g.fillRect(0, 0, width, height);
        g.setColor(new Color(rgb).darker());
        if (round)
            g.drawOval(0, 0, width - 1, height - 1);
        else
            g.drawRect(0, 0, width - 1, height - 1);
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A vertical strip of square tiles: frame 0 a ring that marks a target, then discs in distinct
     * colours, one a piece face (the two sides light and dark in turn); Cờ Úp's face-down piece is grey.
     */
    private static byte[] pieces(int count) throws IOException {
        int size = 32;
        BufferedImage image = new BufferedImage(size, size * count, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.YELLOW);
        g.drawOval(size / 4, size / 4, size / 2, size / 2);
        for (int i = 1; i < count; i++) {
            g.setColor(i == StandInTables.FACE_DOWN ? Color.GRAY
                    : Color.getHSBColor(i / (float) count, 0.6f, i % 2 == 0 ? 0.25f : 0.95f));
            g.fillOval(1, i * size + 1, size - 3, size - 3);
            g.setColor(Color.GRAY);
            g.drawOval(1, i * size + 1, size - 3, size - 3);
        }
        return encode(image);
    }

    private static byte[] withHeader(byte[] data, int header) {
        byte[] out = new byte[header + data.length];
        System.arraycopy(data, 0, out, header, data.length);
        return out;
    }

    private static byte[] sheet() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(SHEET_IMAGES.length);
        for (int i = 0; i < SHEET_IMAGES.length; i++) {
            int[] entry = SHEET_IMAGES[i];
            byte[] image = png(entry[1], entry[2], entry.length > 3 ? -1 : 0x806040 + i * 0x050307, false);
            out.writeInt(entry[0]);
            out.writeShort(image.length);
            out.write(image);
        }
        return pack(bytes.toByteArray());
    }

    /** The smiley strip: a width byte for each code, then one disc per code side by side. */
    private static byte[] smileys() throws IOException {
        int count = SmileyText.SMILEY_CODES.length;
        int size = 14;
        BufferedImage image = new BufferedImage(size * count, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < count; i++) {
            g.setColor(Color.getHSBColor(i / (float) count, 0.7f, 1f));
            g.fillOval(i * size + 1, 1, size - 3, size - 3);
        }
        byte[] strip = encode(image);
        byte[] out = new byte[count + strip.length];
        for (int i = 0; i < count; i++)
            out[i] = (byte) size;
        System.arraycopy(strip, 0, out, count, strip.length);
        return out;
    }

    /**
     * The bundled font in the palette form: the alphabet and advances as they are, one alpha
     * index per pixel (the glyphs' white bodies), packed.
     */
    private static byte[] font() throws IOException {
        ByteBuffer source = new ByteBuffer(StandInArt.class.getResourceAsStream("/fnt/normal.hana"));
        source.readByte();
        source.readByte();
        int alphabetLength = source.readShort();
        byte[] alphabet = new byte[alphabetLength];
        source.readBytes(alphabet, 0, alphabetLength);
        byte[] advances = new byte[new String(alphabet, "UTF-8").length()];
        source.readBytes(advances, 0, advances.length);
        BufferedImage strip = ImageIO.read(new ByteArrayInputStream(source.toArray()));
        int height = strip.getHeight();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        int x = strip.getWidth();
        for (int i = advances.length; --i >= 0;)
            x -= advances[i];
        for (int i = 0; i < advances.length; x += advances[i++]) {
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < advances[i]; column++) {
                    int argb = strip.getRGB(x + column, row);
                    pixels.write((argb >>> 24) > 128 && (argb & 0xFF) > 128 ? 1 : 0);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(alphabetLength);
        out.write(alphabet);
        out.write(advances);
        out.write(new byte[] {(byte) height, 2, 0, (byte) 255});
        out.write(pack(pixels.toByteArray()));
        return bytes.toByteArray();
    }

    /** Run-length packing: runs of three or more equal bytes repeat, the rest go literally. */
    static byte[] pack(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i])
                run++;
            if (run >= 3) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            int start = i;
            while (i < data.length && i - start < 128
                    && !(i + 2 < data.length && data[i] == data[i + 1] && data[i] == data[i + 2]))
                i++;
            out.write(i - start - 1);
            out.write(data, start, i - start);
        }
        return out.toByteArray();
    }
}
