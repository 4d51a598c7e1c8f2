/*
 * Maps each service id to the Description of its data exporter, in one process-wide instance
 * backed by a ConcurrentHashMap. Associating a sid again replaces its exporter.
 */
package com.amazon.whisperlink.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.amazon.whisperlink.service.Description;

/** Which data exporter serves the data of which service. */
public class RegistrarStore {
    private static final RegistrarStore INSTANCE = new RegistrarStore();
    private final Map<String, Description> exporters = new ConcurrentHashMap<String, Description>();

    public static RegistrarStore getRegistrarStore() {
        return INSTANCE;
    }

    public void associateDataExporter(Description exporter, List<String> sids) {
        for (String sid : sids) {
            exporters.put(sid, exporter);
        }
    }

    public void removeDataExporter(Description exporter) {
        // Drops every sid mapped to an equal Description, not only one.
        exporters.values().removeIf(exporter::equals);
    }

    public Description getDataExporterFor(String sid) {
        return exporters.get(sid);
    }
}
