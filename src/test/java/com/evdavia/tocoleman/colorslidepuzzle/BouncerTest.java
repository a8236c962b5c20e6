/*
 * Tests Bouncer's motion under Robolectric, which supplies the RectF and PointF it works on. Each
 * test builds a shape with shapeAt, gives it a speed or a rotation, calls move() a number of
 * times, and then checks getSpeeds(), getRect() or the rotation data.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BouncerTest {

    /** A 10 x 10 shape inside a still 100 x 100 parent, whose margin of 10 leaves 10 to 90 to move in. */
    private static Bouncer shapeAt(float left, float top) {
        Bouncer parent = new Bouncer("field", new RectF(0, 0, 100, 100));
        parent.setSpeed(0, 0);
        Bouncer shape = new Bouncer("shape", new RectF(left, top, left + 10, top + 10));
        shape.setParent(parent);
        shape.setAllowMoveOffScreen(false);
        return shape;
    }

    private static double distance(Bouncer shape, float x, float y) {
        RectF r = shape.getRect();
        return Math.hypot(r.centerX() - x, r.centerY() - y);
    }

    @Test
    public void shapeTurnsBackAtItsParentsEdge() {
        // The right edge starts at 80 and the limit is 90, so two steps of 5 reach it, and by six
        // steps the x speed must have flipped to -5.
        Bouncer shape = shapeAt(70, 40);
        shape.setSpeed(5, 0);
        for (int i = 0; i < 6; i++) {
            shape.move();
        }
        assertEquals(-5, shape.getSpeeds().x, 0);
        assertTrue(shape.getRect().right <= 90);
    }

    @Test
    public void shapeThatDoesNotBounceWrapsToTheOtherSide() {
        // The right edge starts on the limit of 90, and six steps of 5 carry it 30 further. With
        // bouncing off, the test expects the speed to stay +5 and the left edge to come back at
        // 25, on the far side.
        Bouncer shape = shapeAt(80, 40);
        shape.setBounce(false);
        shape.setSpeed(5, 0);
        for (int i = 0; i < 6; i++) {
            shape.move();
        }
        assertEquals(5, shape.getSpeeds().x, 0);
        assertEquals(25, shape.getRect().left, 0);
    }

    @Test
    public void rotatingShapeKeepsItsRadiusRoundItsCentreOrAnotherBouncer() {
        Bouncer shape = shapeAt(0, 0);
        shape.setAllowMoveOffScreen(true);
        shape.setSpeed(0, 0);
        // The shape starts far from (50, 50). After every step its centre must sit at the radius
        // of 20 from that point.
        shape.setRotationCenter(50, 50);
        shape.setRotation(20, 0, 0.3f);
        for (int i = 0; i < 8; i++) {
            shape.move();
            assertEquals(20, distance(shape, 50, 50), 0.01);
        }
        // The planet spans 20 to 40 across and 30 to 50 down, so the new centre of rotation is
        // (30, 40).
        shape.setRotationCenterBouncer(new Bouncer("planet", new RectF(20, 30, 40, 50)));
        shape.move();
        assertEquals(20, distance(shape, 30, 40), 0.01);
    }

    @Test
    public void speedPastTheMostTurnsBackAndTheUltimateSpeedCapsIt() {
        Bouncer shape = shapeAt(40, 40);
        // With a most of 5, an x of 8 comes back as -5, turned and held at the limit, while a y of
        // -2 is inside the limit and kept. The ultimate speed of 3 then caps 4 and -4 at 3 and -3,
        // keeping their signs.
        shape.setMaxSpeed(5);
        shape.setSpeed(8, -2);
        assertEquals(-5, shape.getSpeeds().x, 0);
        assertEquals(-2, shape.getSpeeds().y, 0);
        shape.setUltimateSpeed(3);
        shape.setSpeed(4, -4);
        assertEquals(3, shape.getSpeeds().x, 0);
        assertEquals(-3, shape.getSpeeds().y, 0);

        // without the turn back, a speed past the most slows toward it, whichever its sign
        shape.setBounceAtMaxSpeed(false);
        // An ultimate speed of -1 is expected to lift that cap, so only the decay acts: 8 and -8
        // come out as 5.6 and -5.6, which lie between the most and the speed that was set.
        shape.setUltimateSpeed(-1);
        shape.setSpeedDecay(0.5f);
        shape.setSpeed(8, -8);
        assertEquals(5.6, shape.getSpeeds().x, 1e-5);
        assertEquals(-5.6, shape.getSpeeds().y, 1e-5);
    }

    @Test
    public void motionChangesBetweenLinearAndRotating() {
        Bouncer shape = shapeAt(40, 40);
        shape.setSpeed(3, -3);
        // Moving to rotation at radius 20 puts the centre of rotation 20 from the shape's centre
        // and stops linear motion.
        shape.transitionToRotation(20, 0.2f, false);
        assertEquals(20, shape.getRotationRadius(), 0);
        Bouncer.RotationData rotation = shape.getRotation();
        assertEquals(20, distance(shape, rotation.centerX, rotation.centerY), 0.01);
        assertFalse(shape.isMoving());

        // Back on a straight path at 4, the radius is 0 and the speed vector has length 4,
        // whatever its direction.
        shape.transitionToLinear(4);
        assertEquals(0, shape.getRotationRadius(), 0);
        PointF speeds = shape.getSpeeds();
        assertEquals(4, Math.hypot(speeds.x, speeds.y), 0.01);
    }
}
