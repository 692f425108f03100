/*
 * Turns Bedrock geometry JSON into a fixed list of baked quads once, then replays those quads on
 * every draw. parse reads the first geometry and its texture size, then for each bone with cubes
 * gets a matrix from boneMatrix, which composes the parent chain with a memo and a cycle guard.
 * addCube builds each cube's box in mirrored block space, transforms its corners, picks texture
 * rectangles from faceUvs and turns the face's entry in NORMALS through the normal matrix. The
 * quad list is never changed after construction, and the JSON helpers fall back to zeros or
 * defaults for missing keys.
 */
package com.zenlenix.customdynamicnpc.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A static model built from Bedrock geometry (model.geo.json, as Blockbench exports it).
 *
 * Bone and cube transforms are baked at load time into quads in model space: blocks, y up, x
 * mirrored from Bedrock (the GeckoLib convention), so method_2828 only applies the pose. Each cube
 * gives six quads with box UV, or one quad per listed face with per-face UV.
 */
@Environment(EnvType.CLIENT)
public class BlockbenchJavaModel extends class_3879 {

    /**
     * Used for either texture dimension that the description leaves out, or for both when there is
     * no description.
     */
    private static final int DEFAULT_TEXTURE_SIZE = 64;
    /**
     * This order is the face index shared by corners, NORMALS, faceUvs and the per-face uv keys,
     * so reordering one array without the others pairs faces with the wrong corners, normals or
     * UVs.
     */
    private static final String[] FACES = {"north", "south", "east", "west", "up", "down"};

    /**
     * Set once from parse's List.copyOf, so it is unmodifiable and the same on every draw.
     */
    private final List<Quad> quads;

    private BlockbenchJavaModel(List<Quad> quads) {
        super(class_1921::method_23578);
        this.quads = quads;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay,
                            float red, float green, float blue, float alpha) {
        // Positions were baked into model space at load time, so the only per-vertex transform
        // here is this pose's position and normal matrices.
        class_4587.class_4665 pose = matrices.method_23760();
        Matrix4f position = pose.method_23761();
        Matrix3f normal = pose.method_23762();
        for (Quad quad : quads) {
            for (int i = 0; i < 4; i++) {
                // Each quad writes its four corners in order: pos has a stride of 3, uv a stride
                // of 2, and all four vertices share the quad's one normal and the caller's color.
                vertices.method_22918(position, quad.pos[i * 3], quad.pos[i * 3 + 1], quad.pos[i * 3 + 2])
                        .method_22915(red, green, blue, alpha)
                        .method_22913(quad.uv[i * 2], quad.uv[i * 2 + 1])
                        .method_22922(overlay)
                        .method_22916(light)
                        .method_23763(normal, quad.nx, quad.ny, quad.nz);
                vertices.method_1344();
            }
        }
    }

    // =========================================================================
    // Geometry parsing
    // =========================================================================

    /**
     * Builds the model from the first geometry of a geo.json file ("minecraft:geometry"). Throws
     * IllegalArgumentException, or a Gson exception, on malformed input.
     */
    static BlockbenchJavaModel parse(String json) {
        // Gson's parse exception on malformed text is not caught and reaches the caller.
        JsonElement rootEl = JsonParser.parseString(json);
        if (!rootEl.isJsonObject()) throw new IllegalArgumentException("geometry file is not a JSON object");
        JsonObject root = rootEl.getAsJsonObject();

        JsonObject geometry = null;
        int texWidth = DEFAULT_TEXTURE_SIZE, texHeight = DEFAULT_TEXTURE_SIZE;
        // Only the first entry is used; a value that is not an array makes getAsJsonArray throw.
        if (root.has("minecraft:geometry")) {
            JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
            if (geometries.size() == 0) throw new IllegalArgumentException("empty minecraft:geometry");
            geometry = geometries.get(0).getAsJsonObject();
            if (geometry.has("description")) {
                JsonObject desc = geometry.getAsJsonObject("description");
                // Example: a description with only texture_width 128 gives a 128x64 texture.
                texWidth = intOr(desc, "texture_width", texWidth);
                texHeight = intOr(desc, "texture_height", texHeight);
            }
        }
        if (geometry == null) throw new IllegalArgumentException("no minecraft:geometry");
        // The UV code divides by these sizes, so zero or a negative size is rejected here.
        if (texWidth <= 0 || texHeight <= 0)
            throw new IllegalArgumentException("bad texture size " + texWidth + "x" + texHeight);

        // With duplicate names the later bone wins, so a parent name resolves to the last bone
        // that has it; an unnamed bone can never be a parent.
        Map<String, JsonObject> bonesByName = new HashMap<>();
        List<JsonObject> bones = new ArrayList<>();
        if (geometry.has("bones")) {
            for (JsonElement el : geometry.getAsJsonArray("bones")) {
                JsonObject bone = el.getAsJsonObject();
                bones.add(bone);
                if (bone.has("name")) bonesByName.put(bone.get("name").getAsString(), bone);
            }
        }

        // Memo of finished bone matrices, so a parent chain shared by many children is computed
        // only once.
        Map<JsonObject, Matrix4f> boneMatrices = new HashMap<>();
        List<Quad> quads = new ArrayList<>();
        for (JsonObject bone : bones) {
            // A bone without cubes gives no quads, but it still gets a matrix when a child asks
            // for one.
            if (!bone.has("cubes")) continue;
            Matrix4f boneMatrix = boneMatrix(bone, bonesByName, boneMatrices, new HashSet<>());
            // These are only defaults: addCube lets a cube's own mirror and inflate override them.
            boolean boneMirror = boolOr(bone, "mirror", false);
            float boneInflate = floatOr(bone, "inflate", 0f);
            for (JsonElement cubeEl : bone.getAsJsonArray("cubes")) {
                addCube(cubeEl.getAsJsonObject(), boneMatrix, boneMirror, boneInflate,
                        texWidth, texHeight, quads);
            }
        }
        return new BlockbenchJavaModel(List.copyOf(quads));
    }

    /** Parent chain first, then this bone's rotation about its pivot. */
    private static Matrix4f boneMatrix(JsonObject bone, Map<String, JsonObject> bonesByName,
                                       Map<JsonObject, Matrix4f> cache, Set<JsonObject> visiting) {
        // The cached matrix is shared by every child and cube, so callers copy it before changing
        // it.
        Matrix4f cached = cache.get(bone);
        if (cached != null) return cached;
        Matrix4f matrix = new Matrix4f();
        // A missing or cyclic parent is treated as the root.
        if (visiting.add(bone) && bone.has("parent") && bone.get("parent").isJsonPrimitive()) {
            JsonObject parent = bonesByName.get(bone.get("parent").getAsString());
            // parent == bone catches a self-parent and visiting catches longer loops. Example: A
            // with parent B and B with parent A, starting from A, makes B a root because A is
            // already being visited.
            if (parent != null && parent != bone && !visiting.contains(parent)) {
                // set copies the parent's values, so the cached parent matrix stays untouched.
                matrix.set(boneMatrix(parent, bonesByName, cache, visiting));
            }
        }
        // The bone's own rotation is appended after the parent chain, so the parent's transform is
        // applied to points last.
        rotateAbout(matrix, vec3(bone, "pivot"), vec3(bone, "rotation"));
        cache.put(bone, matrix);
        return matrix;
    }

    /** Bedrock pivot/rotation (pixels, degrees) applied as T(p)·Rz·Ry·Rx·T(-p) in mirrored space. */
    private static void rotateAbout(Matrix4f matrix, float[] pivot, float[] rotation) {
        // With all angles zero the pivot has no effect, so the matrix is left as it is.
        if (rotation[0] == 0f && rotation[1] == 0f && rotation[2] == 0f) return;
        // Pixels become blocks and x is negated for the mirror. Example: pivot [8, 4, 0] gives
        // (-0.5, 0.25, 0).
        float px = -pivot[0] / 16f, py = pivot[1] / 16f, pz = pivot[2] / 16f;
        // JOML appends each call on the right, so points are rotated about x first, then y, then
        // z; the x and y angles are negated and the z angle is kept.
        matrix.translate(px, py, pz)
                .rotateZ((float) Math.toRadians(rotation[2]))
                .rotateY((float) Math.toRadians(-rotation[1]))
                .rotateX((float) Math.toRadians(-rotation[0]))
                .translate(-px, -py, -pz);
    }

    private static void addCube(JsonObject cube, Matrix4f boneMatrix, boolean boneMirror, float boneInflate,
                                int texWidth, int texHeight, List<Quad> out) {
        float[] origin = vec3(cube, "origin");
        float[] size = vec3(cube, "size");
        float inflate = floatOr(cube, "inflate", boneInflate);
        boolean mirror = boolOr(cube, "mirror", boneMirror);

        // A copy, so a cube's rotation does not leak into the cached bone matrix that other cubes
        // and child bones share.
        Matrix4f matrix = new Matrix4f(boneMatrix);
        if (cube.has("rotation")) {
            // Without a pivot the cube turns about its origin, which is a corner of the box rather
            // than its center.
            float[] pivot = cube.has("pivot") ? vec3(cube, "pivot") : vec3(cube, "origin");
            rotateAbout(matrix, pivot, vec3(cube, "rotation"));
        }
        Matrix3f normalMatrix = new Matrix3f();
        // Fills normalMatrix from the full cube matrix so normals follow the same rotations as the
        // corners.
        matrix.normal(normalMatrix);

        // Bedrock x from origin to origin+size becomes -(origin+size) to -origin. Example: origin
        // x -4, size 8, inflate 0 gives x0 = -0.25 and x1 = 0.25; inflate widens every side by the
        // same amount.
        float x0 = (-(origin[0] + size[0]) - inflate) / 16f, x1 = (-origin[0] + inflate) / 16f;
        float y0 = (origin[1] - inflate) / 16f, y1 = (origin[1] + size[1] + inflate) / 16f;
        float z0 = (origin[2] - inflate) / 16f, z1 = (origin[2] + size[2] + inflate) / 16f;

        float[][] uvRects = faceUvs(cube, size, mirror);
        for (int face = 0; face < FACES.length; face++) {
            float[] rect = uvRects[face];
            // Per-face UV can leave a face out, and such a face gets no quad.
            if (rect == null) continue;
            float[] corners = corners(face, x0, y0, z0, x1, y1, z1);
            Quad quad = new Quad();
            // Scratch vector, reused for the four positions and then for the normal.
            Vector3f v = new Vector3f();
            for (int i = 0; i < 4; i++) {
                matrix.transformPosition(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2], v);
                quad.pos[i * 3] = v.x;
                quad.pos[i * 3 + 1] = v.y;
                quad.pos[i * 3 + 2] = v.z;
            }
            // Corner order is top-left, bottom-left, bottom-right, top-right seen from outside.
            float u0 = rect[0] / texWidth, v0 = rect[1] / texHeight;
            // Example: rect [16, 0, 24, 8] on a 64x64 texture gives u 0.25 to 0.375 and v 0 to
            // 0.125.
            float u1 = rect[2] / texWidth, v1 = rect[3] / texHeight;
            quad.uv[0] = u0; quad.uv[1] = v0;
            quad.uv[2] = u0; quad.uv[3] = v1;
            quad.uv[4] = u1; quad.uv[5] = v1;
            quad.uv[6] = u1; quad.uv[7] = v0;

            float[] n = NORMALS[face];
            normalMatrix.transform(n[0], n[1], n[2], v);
            // Normalizing a zero vector would give NaN, so a degenerate normal is kept as zero.
            if (v.lengthSquared() > 0f) v.normalize();
            quad.nx = v.x;
            quad.ny = v.y;
            quad.nz = v.z;
            out.add(quad);
        }
    }

    /**
     * Indexed like FACES; each is the outward direction of that face before the cube matrix.
     */
    private static final float[][] NORMALS = {
            {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    /** Four corners per face (north -z, south +z, east +x, west -x, up +y, down -y), counter-clockwise from outside. */
    private static float[] corners(int face, float x0, float y0, float z0, float x1, float y1, float z1) {
        // Each array holds four corners as x, y, z in the order the uv corners in addCube expect.
        return switch (face) {
            case 0 -> new float[]{x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0};
            case 1 -> new float[]{x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1};
            case 2 -> new float[]{x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0};
            case 3 -> new float[]{x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1};
            case 4 -> new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0};
            default -> new float[]{x1, y0, z0, x1, y0, z1, x0, y0, z1, x0, y0, z0};
        };
    }

    /**
     * Texture rectangles {u0, v0, u1, v1} in pixels, indexed like FACES; null for a face that per-face
     * UV leaves out. Box UV follows the Blockbench layout: up and down on the first row, then east,
     * north, west, south.
     */
    private static float[][] faceUvs(JsonObject cube, float[] size, boolean mirror) {
        float[][] rects = new float[FACES.length][];
        JsonElement uvEl = cube.get("uv");
        if (uvEl != null && uvEl.isJsonObject()) {
            JsonObject perFace = uvEl.getAsJsonObject();
            for (int face = 0; face < FACES.length; face++) {
                // Faces that are missing or not objects get no rectangle; a missing uv or uv_size
                // reads as zeros through vec.
                if (!perFace.has(FACES[face]) || !perFace.get(FACES[face]).isJsonObject()) continue;
                JsonObject f = perFace.getAsJsonObject(FACES[face]);
                float[] uv = vec(f, "uv", 2);
                float[] uvSize = vec(f, "uv_size", 2);
                // The rectangle is the uv start plus uv_size, so a negative size gives a flipped
                // rectangle.
                rects[face] = new float[]{uv[0], uv[1], uv[0] + uvSize[0], uv[1] + uvSize[1]};
            }
            return rects;
        }

        // Box UV starts at 0,0 when uv is missing or has fewer than two numbers.
        float u = 0f, v = 0f;
        if (uvEl != null && uvEl.isJsonArray() && uvEl.getAsJsonArray().size() >= 2) {
            u = uvEl.getAsJsonArray().get(0).getAsFloat();
            v = uvEl.getAsJsonArray().get(1).getAsFloat();
        }
        float dx = size[0], dy = size[1], dz = size[2];
        // Example: an 8x8x8 cube at uv [0, 0] gives east [0,8,8,16], north [8,8,16,16], west
        // [16,8,24,16], south [24,8,32,16], up [8,0,16,8] and down [16,8,24,0], whose v runs from
        // bottom to top.
        float[] east = {u, v + dz, u + dz, v + dz + dy};
        float[] north = {u + dz, v + dz, u + dz + dx, v + dz + dy};
        float[] west = {u + dz + dx, v + dz, u + dz + dx + dz, v + dz + dy};
        float[] south = {u + dz + dx + dz, v + dz, u + 2 * dz + 2 * dx, v + dz + dy};
        float[] up = {u + dz, v, u + dz + dx, v + dz};
        float[] down = {u + dz + dx, v + dz, u + dz + 2 * dx, v};
        // Mirror swaps the east and west rectangles, then flips u on every rectangle; the in-place
        // flip is confined to these freshly built arrays.
        if (mirror) {
            float[] swap = east;
            east = west;
            west = swap;
        }
        rects[0] = north;
        rects[1] = south;
        rects[2] = east;
        rects[3] = west;
        rects[4] = up;
        rects[5] = down;
        if (mirror) {
            for (float[] rect : rects) {
                float t = rect[0];
                rect[0] = rect[2];
                rect[2] = t;
            }
        }
        return rects;
    }

    // ── JSON helpers ─────────────────────────────────────────────────────────

    private static float[] vec3(JsonObject o, String key) {
        return vec(o, key, 3);
    }

    /**
     * Missing, non-array or short values leave zeros, extra elements are ignored, and an element
     * that is not a number makes getAsFloat throw.
     */
    private static float[] vec(JsonObject o, String key, int size) {
        float[] v = new float[size];
        JsonElement el = o.get(key);
        if (el != null && el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < size && i < a.size(); i++) v[i] = a.get(i).getAsFloat();
        }
        return v;
    }

    /**
     * A non-primitive value gives the fallback, while a string that is not a number throws.
     */
    private static float floatOr(JsonObject o, String key, float fallback) {
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsFloat() : fallback;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsInt() : fallback;
    }

    /**
     * A string or number primitive reads as true only when its text is "true", ignoring case.
     */
    private static boolean boolOr(JsonObject o, String key, boolean fallback) {
        JsonElement el = o.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsBoolean() : fallback;
    }

    /** One baked face: 4 positions (blocks, model space), 4 texture coordinates, one normal. */
    private static final class Quad {
        /**
         * Four corners, each as x, y, z in blocks; uv holds four u, v pairs in the same corner
         * order.
         */
        final float[] pos = new float[12];
        final float[] uv = new float[8];
        float nx, ny, nz;
    }
}
