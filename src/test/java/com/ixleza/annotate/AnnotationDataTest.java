package com.ixleza.annotate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Annotation data as the web annotation controller copies it (brushes and pens stop at the
 * licence check, so the data here carries geometry only).
 */
class AnnotationDataTest {

    @Test
    void cloneCopiesGeometryAndPointsDeeply() {
        PolygonData polygon = new PolygonData();
        polygon.setLocation(new Point2D.Double(3, 4));
        polygon.setWidth(10);
        polygon.setHeight(20);
        polygon.setRotation(90);
        polygon.mirror(MirrorDirection.VERTICAL, true);
        polygon.getPoints().add(new Point2D.Double(1, 2));

        PolygonData copy = (PolygonData) polygon.clone();
        polygon.getPoints().get(0).x = 99;
        polygon.setLocation(new Point2D.Double(0, 0));

        assertEquals(new Rectangle2D.Double(3, 4, 10, 20), copy.getBounds());
        assertEquals(1, copy.getPoints().get(0).x, 0);
        assertNotSame(polygon.getPoints(), copy.getPoints());
        assertTrue(copy.isMirroredVertically());
        assertEquals(90, copy.getRotation(), 0);
        assertEquals(polygon.getClass(), copy.getClass());
    }

    @Test
    void layersCloneTheirItems() {
        LayerData layer = new LayerData();
        LineData line = new LineData();
        line.setStartPoint(new Point2D.Double(0, 0));
        line.setEndPoint(new Point2D.Double(5, 5));
        layer.getItems().add(line);

        LayerData copy = (LayerData) layer.clone();
        line.getEndPoint().x = 7;

        assertEquals(1, copy.getItems().size());
        assertEquals(5, ((LineData) copy.getItems().get(0)).getEndPoint().x, 0);
    }
}
