import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads raw resources and builds images from palette data: one palette index per pixel, and a
 * palette of 3 bytes (R, G, B) per colour.
 */
public final class AssetLoader {
    public static byte[] readBytes(String path) throws Exception {
        InputStream in = path.getClass().getResourceAsStream(path);
        if (in == null) {
            throw new Exception(new StringBuffer().append("Resource not found: ").append(path).toString());
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read;
        while ((read = in.read()) != -1) {
            out.write(read);
        }

        in.close();
        return out.toByteArray();
    }

    /**
     * Builds a width × height picture from pixels (starting at pixelOffset) and palette (colour
     * index + paletteOffset, colours entries), turned a quarter turn clockwise per turn. Pixels of
     * the transparent index are left clear. A turn of 1 or 3 swaps the width and the height.
     */
    public static Image buildImage(int width, int height, int colours, byte[] pixels, byte[] palette, int pixelOffset, int turn, int paletteOffset, int transparent) {
        int[] argb = new int[colours];
        for (int i = 0; i < colours; i++) {
            int p = (i + paletteOffset) * 3;
            argb[i] = 0xFF000000 | (palette[p] & 0xFF) << 16 | (palette[p + 1] & 0xFF) << 8 | (palette[p + 2] & 0xFF);
        }

        turn = turn & 3;
        int outWidth = turn % 2 == 0 ? width : height;
        int outHeight = turn % 2 == 0 ? height : width;
        int[] rgb = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = pixels[pixelOffset + y * width + x] & 0xFF;
                int outX = x;
                int outY = y;
                if (turn == 1) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (turn == 2) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (turn == 3) {
                    outX = y;
                    outY = width - 1 - x;
                }

                rgb[outY * outWidth + outX] = index == transparent ? 0 : argb[index];
            }
        }

        return Image.createRGBImage(rgb, outWidth, outHeight, true);
    }
}
