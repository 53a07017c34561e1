package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EllipseData;
import com.ixleza.annotate.EmbeddedImageData;
import com.ixleza.annotate.FreehandData;
import com.ixleza.annotate.LineData;
import com.ixleza.annotate.LinesData;
import com.ixleza.annotate.PolygonData;
import com.ixleza.annotate.RectangleData;
import com.ixleza.annotate.RubberStampData;
import com.ixleza.annotate.TextData;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows which rendering engine draws which kind of annotation data, and makes one on request.
 */
public final class RenderingEngineRegistrar {
    private static final RenderingEngineRegistrar instance = new RenderingEngineRegistrar();

    private final Map<Class<?>, Class<? extends AnnotationRenderingEngine>> engines =
            new HashMap<Class<?>, Class<? extends AnnotationRenderingEngine>>();

    private RenderingEngineRegistrar() {
        register(RectangleData.class, RectangleRenderingEngine.class);
        register(EllipseData.class, EllipseRenderingEngine.class);
        register(LineData.class, LineRenderingEngine.class);
        register(LinesData.class, LinesRenderingEngine.class);
        register(PolygonData.class, PolygonRenderingEngine.class);
        register(FreehandData.class, FreehandRenderingEngine.class);
        register(EmbeddedImageData.class, EmbeddedImageRenderingEngine.class);
        register(RubberStampData.class, RubberStampRenderingEngine.class);
        register(TextData.class, TextRenderingEngine.class);
    }

    public static RenderingEngineRegistrar getInstance() {
        return instance;
    }

    public synchronized void register(Class<? extends AnnotationData> dataType,
            Class<? extends AnnotationRenderingEngine> engineType) {
        engines.put(dataType, engineType);
    }

    /** A new engine for the data type (or its nearest registered superclass); null when none is registered. */
    public synchronized AnnotationRenderingEngine getRenderingEngine(Class<?> dataType) {
        for (Class<?> c = dataType; c != null; c = c.getSuperclass()) {
            Class<? extends AnnotationRenderingEngine> engine = engines.get(c);
            if (engine != null) {
                try {
                    return engine.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(engine.getName(), e);
                }
            }
        }
        return null;
    }
}
