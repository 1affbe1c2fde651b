// Stands in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says of it.
package net.fabricmc.loader.api.metadata;

import java.util.Map;
import java.util.Optional;

/** A mod's id and its contact entries ("homepage", "issues", ...). */
public record ModMetadata(String id, Map<String, String> contact) {

    public ContactInformation getContact() {
        return key -> Optional.ofNullable(this.contact.get(key));
    }

    // Stands in for Fabric Loader's ContactInformation.
    @FunctionalInterface
    public interface ContactInformation {
        Optional<String> get(String key);
    }
}
