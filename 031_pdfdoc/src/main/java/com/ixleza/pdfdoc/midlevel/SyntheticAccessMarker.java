package com.ixleza.pdfdoc.midlevel;

// Marker parameter type for AnnotationCleanupTask's package-private constructor.
class SyntheticAccessMarker {
}
