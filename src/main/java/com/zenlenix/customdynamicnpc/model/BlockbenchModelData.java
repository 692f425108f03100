package com.zenlenix.customdynamicnpc.model;

/**
 * Holds the raw byte data of a loaded Blockbench entity model.
 * Blockbench exports models in Bedrock format.
 */
public class BlockbenchModelData {
    /**
     * The model id is the lowercased folder name given by the manager.
     */
    private final String modelId;
    /**
     * Always non-null in data built by the manager. textureBytes and animJson may be null.
     */
    private final byte[] geoJson;       // model.geo.json (required) - Blockbench Bedrock geometry
    private final byte[] textureBytes;  // texture.png (null if missing)
    private final byte[] animJson;       // animations.json (optional) - Blockbench animations

    public BlockbenchModelData(String modelId, byte[] geoJson, byte[] textureBytes, byte[] animJson) {
        this.modelId = modelId;
        this.geoJson = geoJson;
        this.textureBytes = textureBytes;
        this.animJson = animJson;
    }

    public String getModelId() { return modelId; }
    public byte[] getGeoJson() { return geoJson; }
    public byte[] getTextureBytes() { return textureBytes; }
    public byte[] getAnimJson() { return animJson; }

    /**
     * Get total model file size in bytes.
     */
    public long getTotalSize() {
        // A missing part counts as 0 bytes. Example: geo 1200 + no texture + anim 300 = 1500.
        long size = geoJson != null ? geoJson.length : 0;
        size += textureBytes != null ? textureBytes.length : 0;
        size += animJson != null ? animJson.length : 0;
        return size;
    }
}
