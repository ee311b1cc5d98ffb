/*
 * Holds a mask description as parts, each with vertex floats, triangle index shorts and a shader
 * program with named textures and typed uniforms. isValid checks that every part has geometry and
 * both shader sources. The static readers load a shader text, float pairs or short triples from a
 * file; each returns null when the file is missing or an IOException occurs. parseValueType turns
 * a uniform's type name into a ValueType.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MaskConfig {
    public static class FileRef {
        public String name;
        public String path;
    }

    public static class Uniform {
        public String name;
        public ValueType type;
        /**
         * The number of entries read from values is meant to depend on type, for example two for
         * VEC2.
         */
        public Object[] values;
    }

    public static class ShaderProgram {
        public String name;
        public String type;
        public String vertexSource;
        public String fragmentSource;
        public FileRef[] textures;
        public Uniform[] uniforms;
    }

    public static class MaskPart {
        public float[] vertices;
        public short[] indices;
        public ShaderProgram program;
    }

    public enum ValueType {
        INT, FLOAT, VEC2, VEC3, VEC4
    }

    public int frameCount;
    public MaskPart[] parts;
    public int maxFaces;
    public String name;

    /**
     * False for null or empty parts, or for any part lacking vertices, indices or either shader
     * source.
     */
    public boolean isValid() {
        if (parts == null || parts.length <= 0) {
            return false;
        }
        for (MaskPart part : parts) {
            if (part.vertices == null || part.vertices.length <= 0
                    || part.indices == null || part.indices.length <= 0
                    || TextUtils.isEmpty(part.program.fragmentSource)
                    || TextUtils.isEmpty(part.program.vertexSource)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the file is missing or reading fails; every line gets a trailing newline,
     * so the result ends with one even when the file doesn't.
     */
    public static String readFileText(String localPath) {
        String s = null;
        File file = new File(localPath);
        if (!file.exists()) {
            return s;
        }
        StringBuilder stringBuilder = new StringBuilder();
        InputStream is = null;
        try {
            is = new FileInputStream(file); // 文件流
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String temp;
            while((temp = reader.readLine()) != null){
                // 这里将每行字符串都加了一个‘\n’
                stringBuilder.append(temp).append('\n');
            }
            // Assigned only after the whole file is read, so an error partway leaves null instead
            // of partial text.
            s = stringBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return s;
    }

    /**
     * The file format is a count N on the first line, then lines of "x y" separated by one space;
     * the result holds 2N floats. Example: "3" followed by three lines gives 6 values. Fewer lines
     * leave trailing zeros. A bad number throws NumberFormatException, which these catch blocks
     * don't handle.
     */
    public static float[] readFloatArray(String localPath) {
        float[] array = null;
        File file = new File(localPath);
        if (!file.exists()) {
            return array;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file); // 文件流
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String temp;
            temp = reader.readLine();
            int size = Integer.valueOf(temp);
            float[] values = new float[size * 2];
            int index = 0;
            while((temp = reader.readLine()) != null){
                String[] items = temp.split(" ");
                values[index++] = Float.valueOf(items[0]);
                values[index++] = Float.valueOf(items[1]);
            }
            array = values;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Same format as readFloatArray, but with three space-separated shorts per line, giving 3N
     * values for a count of N.
     */
    public static short[] readShortArray(String localPath) {
        short[] array = null;
        File file = new File(localPath);
        if (!file.exists()) {
            return array;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file); // 文件流
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String temp;
            temp = reader.readLine();
            int size = Integer.valueOf(temp);
            short[] values = new short[size * 3];
            int index = 0;
            while((temp = reader.readLine()) != null){
                String[] items = temp.split(" ");
                values[index++] = Short.valueOf(items[0]);
                values[index++] = Short.valueOf(items[1]);
                values[index++] = Short.valueOf(items[2]);
            }
            array = values;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Any unmatched name, including "float" and null, falls through to FLOAT.
     */
    public static ValueType parseValueType(String type) {
        if ("int".equals(type)) {
            return ValueType.INT;
        } else if ("vec2".equals(type)) {
            return ValueType.VEC2;
        } else if ("vec3".equals(type)) {
            return ValueType.VEC3;
        } else if ("vec4".equals(type)) {
            return ValueType.VEC4;
        }
        return ValueType.FLOAT;
    }
}
