package markers;

import kotlin.jvm.internal.markers.KMappedMarker;

/** Stand-in for kotlin.jvm.internal.markers.KMappedMarker (marks a read-only Kotlin collection type). */
public interface MappedMarker extends KMappedMarker {
}
