/* Host platform stand-in (not the platform): serves the metadata files of src/main/resources/metadata. */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    /** The entity or form of this number, or null when no metadata file names it. */
    public static synchronized MainEntityType getDataEntityType(String number) {
        if (TYPES.containsKey(number)) {
            return TYPES.get(number);
        }
        MainEntityType type = null;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".txt")) {
            if (in != null) {
                type = new MainEntityType(number);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        type.addLine(line.split("\\s+"));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TYPES.put(number, type);
        return type;
    }
}
