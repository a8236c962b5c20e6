/*
 * Models a rectangle that moves inside a parent Bouncer each time move() is called, either in a
 * straight line by per-step speeds or by orbiting a rotation center, and can also pulse its width
 * and height between limits. Speed limits and slowing are applied in adjustToMaxSpeed. Edges are
 * handled in fixShapeLocation, which clamps and bounces the shape or wraps it to the far side.
 * move() adds the speeds of every ancestor, so children drift with their parents. The parent must
 * be set before move() or setRandomLocation() do anything, and a nonzero rotation radius switches
 * move() from linear steps to orbiting. The class also stores drawing attributes (colors, paint,
 * shape, flicker) and game flags (value, progress, erased, captured, decay) for callers.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * getRect, getSpeeds and getMaxSpeeds return the same reused object on every call, so a caller
 * that keeps the result sees it overwritten by the next call.
 */
public class Bouncer {
    /**
     * Selects how move() offsets an orbiting shape from its rotation center: BOUNCEROTATE uses
     * both axes.
     */
    static final int BOUNCEROTATE = 0, BOUNCEUPDOWN = 1, BOUNCELEFTRIGHT = 2, BOUNCENONE = 3;
    static final int SQUARE = 0, TRIANGLE = 1, CIRCLE = 2;
    /**
     * HORIZONTAL and VERTICAL have the same values as BOUNCELEFTRIGHT and BOUNCEUPDOWN, and move()
     * tests bounceDirection against these two flicker constants. ALTERNATING shares 3 with
     * BOUNCENONE.
     */
    static final int SOLID = 0, HORIZONTAL = 2, VERTICAL = 1, ALTERNATING = 3;
    final String LOG_TAG = "Bouncer";
    enum direction {up, down, left, right};
    private String name = "";
    private int value = 0;
    private int color = -1;
    private Paint paint = null;
    private int textColor = -1;
    private int borderColor = -1;
    private int fromColor = -1;
    private int toColor = -1;
    private int failColor = -1;
    private float inX = 90, inY = 130, inH = 100, inW = 60, inMargin = 10;
    /**
     * Displacement added to inX and inY on each linear move() step; in orbit mode it shifts the
     * rotation center instead.
     */
    private float inXDelta = 1, inYDelta = 3;
    private float inRotationCenterX = 0, inRotationCenterY = 0, inRotationRadius = 0;
    /**
     * The angle is in radians and rotation speed is radians added per move(). changeRotationSpeed
     * keeps speed within the min and max given here.
     */
    private double inRotationAngleRadians = 0, inRotationSpeed = 0 , inRotationSpeedMax = 0.4, inRotationSpeedMin = -0.4;
    /**
     * When the radius delta is nonzero, move() sweeps the radius back and forth between these two
     * limits.
     */
    private float inRotationRadiusDelta = 0, inRotationRadiusMin = 0, inRotationRadiusMax = 0;
    /**
     * When set, the orbit is placed around the center of this other Bouncer rather than around
     * inRotationCenterX/Y.
     */
    private Bouncer centerOfRotationBouncer = null;
    /**
     * ultimateDelta is a hard cap on either speed axis that is active only when positive; the
     * default of -1 turns it off. speedDecayRate feeds amountToSlow.
     */
    private float maxXDelta = 50, maxYDelta = 50, minXDelta = 10, minYDelta = 10, ultimateDelta = -1, speedDecayRate = 0.01f;
    /**
     * When true, a speed over its maximum is flipped to the opposite maximum. When false, it is
     * slowed a little on each step instead.
     */
    private boolean reverseAtMaxSpeed = true;
    private boolean bouncesOffEdges = true;
    private boolean allowMoveOffScreen = true;
    private boolean capturedAwaitingDecay = false;
    /**
     * Limits and per-step deltas for size pulsing. The constructors set both limits to the
     * starting size.
     */
    private float inMinHeight = 0, inMaxHeight = 0, inMinWidth = 0, inMaxWidth = 0, inWidthDelta = 0, inHeightDelta = 0;
    boolean heightDeltaStickAtMax = false, heightDeltaStickAtMin = false, widthDeltaStickAtMax = false, widthDeltaStickAtMin = false;
    private int shape = SQUARE;
    private int flicker = SOLID;
    private int bounceDirection = BOUNCEROTATE;
    private boolean erased = false;
    private int progress = 0;
    private boolean isShapeUnderDecay = false;
    /**
     * Countdown used by causeDrawDecay. The default of -100 lies outside the range that
     * isDrawDecayZero treats as finished.
     */
    private int drawDecay = -100;
    private Bouncer parent = null;
    /**
     * Scratch rectangles and points that are reused, so getDistanceTo, getSpeeds and getMaxSpeeds
     * allocate nothing per call.
     */
    RectF tmpTargetR = new RectF();
    RectF tmpMyR = new RectF();
    PointF pointSpeeds = new PointF();
    PointF pointMaxSpeeds = new PointF();
    RectF location = new RectF();
    RectF rect = new RectF();

    /**
     * Snapshot of the orbit state taken by getRotation. setRotation(RotationData) restores the
     * radius, angle and speed but not the center.
     */
    class RotationData {
        float radius;
        double angle, rotationSpeed;
        float centerX, centerY;
        public RotationData(float r, double a, double rs, float centerX, float centerY) {
            radius = r; angle = a; rotationSpeed = rs; this.centerX = centerX; this.centerY = centerY;
        }
    }

    public Bouncer() {}

    /**
     * Takes position and size from the integer Rect. It also sets the size limits to the current
     * size, so pulsing has no range until setDimension or changeDimension widens it.
     */
    public Bouncer(String name, Rect location, float margin, double xVelocity, double yVelocity, int color) {
        this.name = name;
        this.color = color;
        this.inX = location.left;
        this.inY = location.top;
        this.inH = location.height();
        this.inW = location.width();
        this.inMargin = margin;
        this.inXDelta = (float) xVelocity;
        this.inYDelta = (float) yVelocity;
        inMinHeight = inH;
        inMaxHeight = inH;
        inMinWidth = inW;
        inMaxWidth = inW;
    }

    public Bouncer(String name, Rect location, float margin, float xVelocity, float yVelocity, int color) {
        this.name = name;
        this.color = color;
        this.inX = location.left;
        this.inY = location.top;
        this.inH = location.height();
        this.inW = location.width();
        this.inMargin = margin;
        this.inXDelta = xVelocity;
        this.inYDelta = yVelocity;
        inMinHeight = inH;
        inMaxHeight = inH;
        inMinWidth = inW;
        inMaxWidth = inW;
    }

    /**
     * Only the position, size and size limits are set here. Margin, speeds and color keep their
     * field defaults.
     */
    public Bouncer(String name, RectF location) {
        this.name = name;
        this.inX = location.left;
        this.inY = location.top;
        this.inH = location.height();
        this.inW = location.width();
        inMinHeight = inH;
        inMaxHeight = inH;
        inMinWidth = inW;
        inMaxWidth = inW;
    }

    public void setSize(float width, float height) {
        inW = width;
        inH = height;
    }

    public void setSize(PointF p) { setSize(p.x, p.y); }

    public void offsetPosition(float x, float y) { inX += x; inY += y; }

    public void setPosition(float x, float y) { inX = x; inY = y; }

    /**
     * Distance between the top-left corners, measured as if the screen wraps around. Negative
     * coordinates are first shifted back by one screen size. Any axis gap larger than 11/12 of the
     * screen is then taken the short way around the wrap.
     */
    public float getDistanceTo(Bouncer target, float screenWidth, float screenHeight) {
        // shift off-screen positions back onto the screen so wrapped shapes compare correctly
        tmpTargetR.set(target.getRect());
        if ( tmpTargetR.left < 0 ) { tmpTargetR.offset(screenWidth, 0); }
        if ( tmpTargetR.top < 0 ) { tmpTargetR.offset(0, screenHeight); }

        tmpMyR.set(getRect());
        if ( tmpMyR.left < 0 ) { tmpMyR.offset(screenWidth, 0); }
        if ( tmpMyR.top < 0 ) { tmpMyR.offset(0, screenHeight); }

        float xDelta = tmpTargetR.left - tmpMyR.left;
        // Example: with a width of 1200 the threshold is 1100, so a gap of 1150 becomes 1150 -
        // 1200 = -50. The sign is lost, but the value is squared below anyway.
        if ( Math.abs(xDelta) > screenWidth*11/12 ) { xDelta = Math.abs(xDelta) - screenWidth; }
        float yDelta = tmpTargetR.top - tmpMyR.top;
        if ( Math.abs(yDelta) > screenHeight*11/12 ) { yDelta = Math.abs(yDelta) - screenHeight; }

        return (float)Math.sqrt( xDelta*xDelta + yDelta*yDelta );
    }

    /**
     * Picks a top-left corner uniformly in [margin, parentSize - 2*margin), which keeps a margin
     * on both sides. Without a parent it only logs an error.
     */
    public void setRandomLocation () {
        try {
            if ( parent == null ) {
                Log.e(LOG_TAG, "parent must be set before setting a random location." );
            } else {
                inX = (float) ( ( Math.random() * (parent.inW - inMargin*3)) + inMargin );
                inY = (float) ( ( Math.random() * (parent.inH - inMargin*3)) + inMargin );
            }
        } catch (Exception e) {
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, e.toString() );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, "-----------------------" );
            Log.e( LOG_TAG, e.getMessage() );
        }
    }

    public void setMaxSpeed(float maxSpeed) { setMaxSpeeds(maxSpeed, maxSpeed); }

    public void setMinSpeed(float minSpeed) { setMinSpeeds(minSpeed, minSpeed); }

    /**
     * Stores the magnitudes, then clamps the current speeds into [-max, max] while keeping their
     * signs.
     */
    public void setMaxSpeeds(float maxXSpeed, float maxYSpeed) {
        this.maxXDelta = Math.abs(maxXSpeed); this.maxYDelta = Math.abs(maxYSpeed);
        if (inXDelta > maxXDelta) inXDelta = maxXDelta;
        if (inXDelta < -maxXDelta) inXDelta = -maxXDelta;
        if (inYDelta > maxYDelta) inYDelta = maxYDelta;
        if (inYDelta < -maxYDelta) inYDelta = -maxYDelta;
    }

    /**
     * Pushes any nonzero speed out to at least the minimum magnitude with its sign kept. A speed
     * of exactly zero stays zero.
     */
    public void setMinSpeeds(float minXSpeed, float minYSpeed) {
        this.minXDelta = Math.abs(minXSpeed); this.minYDelta = Math.abs(minYSpeed);
        if ( inXDelta > 0 && inXDelta < minXDelta ) inXDelta = minXDelta;
        if ( inXDelta < 0 && inXDelta > -minXDelta ) inXDelta = -minXDelta;
        if ( inYDelta > 0 && inYDelta < minYDelta ) inYDelta = minYDelta;
        if ( inYDelta < 0 && inYDelta > -minYDelta ) inYDelta = -minYDelta;
    }

    /**
     * Only flips the sign of one axis so that it points the requested way. The magnitude is kept,
     * and zero stays zero.
     */
    public void setMoveDirection(boolean setX, boolean movingPositive) {
        if (setX) {
            if (movingPositive && inXDelta < 0) inXDelta = -inXDelta;
            if (!movingPositive && inXDelta > 0) inXDelta = -inXDelta;
        } else {
            if (movingPositive && inYDelta < 0) inYDelta = -inYDelta;
            if (!movingPositive && inYDelta > 0) inYDelta = -inYDelta;
        }
    }

    /**
     * Converts the current orbit into a straight-line motion at linearSpeed along the orbit angle.
     * setRotation(0,0,0) at the end makes move() take its linear branch.
     */
    public void transitionToLinear(float linearSpeed) {
        double angle = getRotationAngleRadians();
        double rotationSpeed = getRotationSpeed();

        float xSpeed, ySpeed;
        xSpeed = Math.abs( (float) ( linearSpeed * Math.cos(angle) ) );
        ySpeed = Math.abs( (float) ( linearSpeed * Math.sin(angle) ) );
        // The x component is negative for angles in (π/2, 3π/2) and the y component is negative
        // for angles in (0, π). A negative rotation speed flips both. Example: angle π/4, speed 10
        // and a positive turn give (7.07, -7.07).
        if ( angle > (Math.PI/2) && angle < (3 * Math.PI / 2) ) xSpeed = -xSpeed;
        if ( angle > 0 && angle < Math.PI ) ySpeed = -ySpeed;
        if ( rotationSpeed < 0 ) { ySpeed = -ySpeed; xSpeed = -xSpeed; }

        float x, y;
        // The top-left corner is taken from the last orbit position before the rotation is
        // cleared.
        x = getRect().left;
        y = getRect().top;

        // setSpeed runs adjustToMaxSpeed, so the new speed may be clamped or flipped.
        setSpeed(xSpeed, ySpeed);
        setPosition(x, y);
        setBounceDirection(Bouncer.ALTERNATING);
        setRotation(0,0,0);
    }

    /**
     * Converts straight-line motion into an orbit whose center lies radius away, to the side of
     * the shape center. The arm angle is chosen so the first orbit position matches where the
     * shape is now, and the speed is then zeroed so the center does not drift.
     */
    public void transitionToRotation(float radius, float turnSpeed, boolean turnRight) {
        PointF speeds = getSpeeds();

        // Heading from atan(vx/vy), using the same sin-for-x and cos-for-y convention as move().
        // Example: speeds (0, 5) give atan(0) + π, then subtracting π because vy > 0 gives 0. A
        // zero vy makes the division infinite and atan returns ±π/2.
        double angle = Math.atan(speeds.x / speeds.y) + Math.PI;
        if ( speeds.y > 0 ) angle -= Math.PI;

        float turnArmAngle;
        // Turning right puts the arm a quarter turn ahead of the heading and negates the turn
        // speed, so the orbit runs the other way.
        if (turnRight) {
            turnArmAngle = (float)( angle + Math.PI/2 );
            turnSpeed = -turnSpeed;
        } else {
            turnArmAngle = (float)( angle  - Math.PI/2);
        }
        // Brings the arm angle into [0, 2π] so that it matches the range that move() keeps.
        for (; turnArmAngle > 2 * Math.PI; ) {
            turnArmAngle -= 2 * Math.PI;
        }
        for (; turnArmAngle < 0;) {
            turnArmAngle += 2 * Math.PI;
        }

        float centerX = getRect().left + getRect().width()/2;
        float centerY = getRect().top + getRect().height()/2;

        // The center is the shape center minus the arm vector. Example: an arm of π/2 with radius
        // 100 puts the center 100 to the left, and move() adds 100·sin(π/2) back, which lands on
        // the same x.
        float changeX = (float)(radius * Math.sin(turnArmAngle));
        float changeY = (float)(radius * Math.cos(turnArmAngle));
        changeX = -changeX;
        changeY = -changeY;

        setRotationCenter(centerX + changeX, centerY + changeY);
        setRotation(radius, turnArmAngle, turnSpeed);
        setBounceDirection(Bouncer.BOUNCEROTATE);
        // The speeds must be zero after the switch, because move() adds them to the rotation
        // center on every step.
        setSpeed(0,0);
    }

    public RotationData getRotation() {
        return new RotationData(inRotationRadius, inRotationAngleRadians, inRotationSpeed, inRotationCenterX, inRotationCenterY);
    }

    public void setRotation(RotationData rd) {
        setRotation(rd.radius, (float)rd.angle, (float)rd.rotationSpeed);
    }

    public void setRotationRadius(float radius) { inRotationRadius = radius; }

    /**
     * A nonzero radius makes move() orbit, and zero makes it move linearly. The center is left
     * unchanged.
     */
    public void setRotation(float radius, float angle, float rotationSpeed) {
        inRotationRadius = radius; inRotationAngleRadians = angle; inRotationSpeed = rotationSpeed;
    }

    public void setRotationRadiusDelta(float delta) { inRotationRadiusDelta = delta; }

    public void setRotationRadiusMinMax(float min, float max) {inRotationRadiusMin = min; inRotationRadiusMax = max; }

    public float getRotationRadius() { return inRotationRadius; }

    public double getRotationAngleRadians() { return inRotationAngleRadians; }

    public void setRotationSpeed(double rotationSpeed) { inRotationSpeed = rotationSpeed; }

    public double getRotationSpeed() { return inRotationSpeed; }

    public void setRotationCenter(float x, float y) { inRotationCenterX = x; inRotationCenterY = y; }

    /**
     * Sets the rotation center to the middle of the current rectangle.
     */
    public void setRotationCenterAsSelf ( ) { inRotationCenterX = inX + inW/2; inRotationCenterY = inY + inH/2; }

    /**
     * Adds to the rotation speed and clamps the result to [inRotationSpeedMin,
     * inRotationSpeedMax], which defaults to [-0.4, 0.4].
     */
    public void changeRotationSpeed(float deltaRotationSpeed) {
        inRotationSpeed += deltaRotationSpeed;
        if ( inRotationSpeed > inRotationSpeedMax ) inRotationSpeed = inRotationSpeedMax;
        if ( inRotationSpeed < inRotationSpeedMin ) inRotationSpeed = inRotationSpeedMin;
    }

    public void setRotationCenterBouncer (Bouncer centerOfRotationBouncer) { this.centerOfRotationBouncer = centerOfRotationBouncer; }

    public Bouncer getRotationCenterBouncer() { return centerOfRotationBouncer; }

    public void setUltimateSpeed ( float ultimateSpeed ) { ultimateDelta = ultimateSpeed; }

    public void setSpeedDecay( float decayRate ) { speedDecayRate = decayRate; }

    public void setBounceAtMaxSpeed (boolean bounceAtMaxSpeed) { reverseAtMaxSpeed = bounceAtMaxSpeed; }

    /**
     * Returns 0 unless |speed| exceeds |max|. Otherwise it returns 3·rate·(|speed|/|max|).
     * Example: speed 60, max 50, rate 0.01 gives ratio 1.2 and a slowdown of 0.036.
     */
    public float amountToSlow(float speed, float max, float rate) {
        float slow = 0;
        if ( Math.abs(speed) > Math.abs(max) ) {
            float ratio = Math.abs(speed)/Math.abs(max);
            slow = rate * ratio * 3;
        }
        return slow;
    }

    /**
     * Applied after every speed change. It either reflects overspeed or slows it a little, then
     * applies the ultimate cap if that is positive.
     */
    public void adjustToMaxSpeed() {
        // Example: with a max of 50, a speed of 60 becomes -50, so the shape turns around instead
        // of just slowing.
        if (reverseAtMaxSpeed) {
            if (inXDelta > maxXDelta) inXDelta = -maxXDelta;
            if (inYDelta > maxYDelta) inYDelta = -maxYDelta;
            if (inXDelta < -maxXDelta) inXDelta = maxXDelta;
            if (inYDelta < -maxYDelta) inYDelta = maxYDelta;
        } else {
            // Each sign is handled separately, and the slowdown is subtracted toward zero, so the
            // speed creeps back to the maximum over several calls.
            if (inXDelta > 0) inXDelta -= amountToSlow(inXDelta, maxXDelta, speedDecayRate);
            if (inYDelta > 0) inYDelta -= amountToSlow(inYDelta, maxYDelta, speedDecayRate);

            if (inXDelta < 0) inXDelta += amountToSlow(inXDelta, maxXDelta, speedDecayRate);
            if (inYDelta < 0) inYDelta += amountToSlow(inYDelta, maxYDelta, speedDecayRate);
        }

        // This cap applies in both modes, so it can cut a speed below the maximum that was just
        // enforced.
        if ( ultimateDelta > 0 ) {
            if (inXDelta > ultimateDelta) inXDelta = ultimateDelta;
            if (inXDelta < -ultimateDelta) inXDelta = -ultimateDelta;
            if (inYDelta > ultimateDelta) inYDelta = ultimateDelta;
            if (inYDelta < -ultimateDelta) inYDelta = -ultimateDelta;
        }
    }


    /**
     * Draws speeds in the given ranges, then independently negates each axis with a probability of
     * one half.
     */
    public void setRandomSpeedWithNegative(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        setRandomSpeed(minSpeedX, maxSpeedX, minSpeedY, maxSpeedY);
        if ( Math.random() > 0.5 ) inXDelta = inXDelta * -1;
        if ( Math.random() > 0.5 ) inYDelta = inYDelta * -1;
    }

    public void setRandomSpeed(float maxSpeed) {
        setRandomSpeed( -maxSpeed, maxSpeed, -maxSpeed, maxSpeed);
    }
    /**
     * Uniform draw of max - r·(max - min) with r in [0,1), so the result lies in (min, max].
     * Example: the range -5 to 5 with r = 0.3 gives 2.
     */
    public void setRandomSpeed(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        inXDelta = maxSpeedX - (((float) Math.random()) * (maxSpeedX - minSpeedX));
        inYDelta = maxSpeedY - (((float) Math.random()) * (maxSpeedY - minSpeedY));
        adjustToMaxSpeed();
    }

    /**
     * Replaces both speeds and then enforces the speed limits. A zero speed passes through
     * unchanged.
     */
    public void setSpeed( float speedX, float speedY ) {
        inXDelta = speedX;
        inYDelta = speedY;
        adjustToMaxSpeed();
    }

    /**
     * Fills and returns the shared pointSpeeds object. The values are a copy of the speeds at call
     * time only.
     */
    public PointF getSpeeds() {
        pointSpeeds.x = inXDelta;
        pointSpeeds.y = inYDelta;
        return pointSpeeds;
    }

    public PointF getMaxSpeeds() {
        pointMaxSpeeds.x = maxXDelta;
        pointMaxSpeeds.y = maxYDelta;
        return pointMaxSpeeds;
    }

    /**
     * Adds a change in speed, such as a push or drag, and then enforces the limits as setSpeed
     * does.
     */
    public void deltaSpeed( float speedX, float speedY ) {
        this.inXDelta += speedX;
        this.inYDelta += speedY;
        adjustToMaxSpeed();
    }

    public boolean isMoving() { return inXDelta != 0 || inYDelta != 0; }

    public void deltaSpeed ( PointF delta ) { deltaSpeed( delta.x, delta.y ); }

    public void setColorNoRotateChange(int newColor) {
        color = newColor;
    }

    /**
     * Besides changing the color, this zeroes the radius, angle and rotation speed, which makes
     * move() switch to linear motion. setColorNoRotateChange leaves the orbit alone.
     */
    public void setColor(int newColor) {
        color = newColor;
        setRotation(0,0,0);
    }

    public void setPaint(Paint p) { paint = p; }

    public Paint getPaint() { return paint; }

    public void setBorderColor(int newColor) { borderColor = newColor; }

    public void setTextColor(int newColor) { textColor = newColor; }

    public int getTextColor() { return textColor; }

    public void setFromColor(int newColor) {fromColor = newColor;}

    public void setToColor(int newColor) {toColor = newColor;}

    public void setFailColor(int newColor) {failColor = newColor;}

    public void setCaptured( boolean isCaptured ) { capturedAwaitingDecay = isCaptured; }

    public boolean isCaptured() { return capturedAwaitingDecay; }

    public void setBounce(boolean willBounceWhenHittingAnEdge) {bouncesOffEdges = willBounceWhenHittingAnEdge;}

    public void setAllowMoveOffScreen(boolean allowMoveOffScreen) {this.allowMoveOffScreen = allowMoveOffScreen;}

    public void setGrowSpeed(float width, float height) {inWidthDelta = width; inHeightDelta = height;}

    public Bouncer setParent(Bouncer parent) { this.parent = parent; return this; }

    public Bouncer getParent() { return parent; }

    public boolean isAncestorOf(Bouncer parent) {
        boolean result = false;
        if ( this == parent ) result = true;
        return result;
    }

    /**
     * Copies only the name, position, size, margin and speeds from source, and returns this so
     * that calls can be chained. Colors, rotation, parent and flags are not copied.
     */
    public Bouncer copy( Bouncer source ) {
        name = source.name;

        inX = source.inX;
        inY = source.inY;
        inH = source.inH;
        inW = source.inW;
        inMargin = source.inMargin;

        inXDelta = source.inXDelta;
        inYDelta = source.inYDelta;

        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) { this.name = name; }

    public int getValue() { return value; }

    /**
     * Values above 60 are logged as an error but still stored.
     */
    public void setValue(int value) {
        if ( value > 60 ) Log.e(LOG_TAG,"a value large was set: " + value);
        this.value = value;
    }

    /**
     * Rebuilds the shared location rectangle from the position and size on every call.
     */
    public RectF getRect() { location.set( inX, inY, inX + inW, inY + inH );  return location; }

    public void setRect(RectF rect) {
        this.inX = rect.left;
        this.inY = rect.top;
        this.inW = rect.width();
        this.inH = rect.height();
    }

    /**
     * Shrinks the rectangle by inset on every side, and a negative inset grows it. Example: 60x100
     * at (90,130) with an inset of 5 becomes 50x90 at (95,135).
     */
    public void insetRect(float inset) {
        rect.set( inX, inY, inX + inW, inY + inH );
        rect.inset( inset, inset );
        inX = rect.left;
        inY = rect.top;
        inW = rect.width();
        inH = rect.height();
    }

    public boolean isErased() {
        return erased;
    }

    public void erase() {
        erased = true;
    }

    public void unErase() {
        erased = false;
    }

    public int getColor() {
        return color;
    }

    public int getBorderColor() { return borderColor; }

    public int getFromColor() {
        return fromColor;
    }

    public int getToColor() {
        return toColor;
    }

    public int getFailColor() {
        return failColor;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setFlicker(int flicker) { this.flicker = flicker; }

    public int getFlicker() { return flicker; }

    public void setBounceDirection(int bounce) { bounceDirection = bounce; }
    public int getBounceDirection() { return bounceDirection; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    public void setUnderDecay( boolean underDecay ) {isShapeUnderDecay = underDecay;}

    public boolean isUnderDecay () {return isShapeUnderDecay;}

    public void setDrawDecay( int decay ) {drawDecay = decay;}

    public int getDrawDecay() { return drawDecay; }

    /**
     * Counts a positive value down by one per call and stops at 0. Values outside the window that
     * isDrawDecayZero treats as zero keep decrementing.
     */
    public void causeDrawDecay() {
        if ( true == isDrawDecayZero() ) return;
        else drawDecay--;
    }

    /**
     * True only for drawDecay from -98 to 0 inclusive, so the default of -100 reads as not zero.
     */
    public boolean isDrawDecayZero() {
        if ( drawDecay < 1 && drawDecay > -99 ) return true;
        return false;
    }

    /**
     * Points the speed away from the named wall by flipping its sign only when it is heading into
     * that wall. Calling it again has no further effect, which stops the shape from oscillating
     * while it is still overlapping the edge.
     */
    public Bouncer bounce(direction d) {
        switch (d) {
            case up:
                if (inYDelta > 0) {
                    inYDelta *= -1;
                }
                break;
            case down:
                if (inYDelta < 0) {
                    inYDelta *= -1;
                }
                break;
            case right:
                if (inXDelta < 0) {
                    inXDelta *= -1;
                }
                break;
            case left:
                if (inXDelta > 0) {
                    inXDelta *= -1;
                }
                break;
        }

        return this;
    }

    /**
     * Advances one step. The size pulses first, then the previous position is corrected by
     * fixShapeLocation, and then the shape moves either linearly or along its orbit. Nothing
     * happens without a parent.
     */
    public void move() {
        if ( parent != null ) {
            RectF boundaries = parent.getRect();

            // A step that would pass the maximum height either pins the height at the maximum and
            // stops growth, or reverses the delta so the height shrinks back.
            if ( (inH + inHeightDelta) > inMaxHeight ) {
                if ( heightDeltaStickAtMax ) {
                    inHeightDelta = 0;
                    inH = inMaxHeight;
                }
                else inHeightDelta = -1*Math.abs( inHeightDelta );
            }
            if ( (inH + inHeightDelta) < inMinHeight ) {
                if ( heightDeltaStickAtMin ) {
                    inHeightDelta = 0;
                    inH = inMinHeight;
                }
                else inHeightDelta = Math.abs( inHeightDelta );
            }
            // The delta is applied only after both limit checks, so it has already been turned to
            // point back into range.
            inH += inHeightDelta;

            if ( (inW + inWidthDelta) > inMaxWidth ) {
                if ( widthDeltaStickAtMax ) {
                    inW = inMaxWidth;
                    inWidthDelta = 0;
                } else inWidthDelta = -1 * Math.abs(inWidthDelta);
            }
            if ( (inW + inWidthDelta) < inMinWidth ) {
                if ( widthDeltaStickAtMin ) {
                    inW = inMinWidth;
                    inWidthDelta = 0;
                } else inWidthDelta = Math.abs(inWidthDelta);
            }
            inW += inWidthDelta;
            fixShapeLocation();

            // A zero radius selects linear motion, and any other radius selects orbiting.
            if (inRotationRadius == 0) {
                inX += inXDelta;
                inY += inYDelta;

                // carry along the movement of every ancestor
                int maxStep = 20;
                // Adds the speed of each ancestor, up to 20 levels, so a child keeps its place
                // relative to moving parents.
                Bouncer parent = this.parent;
                while ( maxStep-- > 0 && parent != null ) {
                    inX += parent.inXDelta;
                    inY += parent.inYDelta;
                    parent = parent.parent;
                }
                // In slowing mode the overspeed decay has to run every step, because it takes off
                // only a fraction per call.
                if (!reverseAtMaxSpeed) adjustToMaxSpeed();
            } else {
                // In orbit mode the speeds move the center of the circle, not the shape itself.
                inRotationCenterX += inXDelta;
                inRotationCenterY += inYDelta;

                // The radius sweeps between its min and max limits, flipping direction and
                // clamping at each end.
                if ( inRotationRadiusDelta != 0 ) {
                    inRotationRadius += inRotationRadiusDelta;
                    if ( inRotationRadius < inRotationRadiusMin ) {
                        inRotationRadius = inRotationRadiusMin;
                        inRotationRadiusDelta = -inRotationRadiusDelta;
                    }
                    if ( inRotationRadius > inRotationRadiusMax ) {
                        inRotationRadius = inRotationRadiusMax;
                        inRotationRadiusDelta = -inRotationRadiusDelta;
                    }
                }

                // The angle advances by the rotation speed and is wrapped back into [0, 2π] with
                // one adjustment in each direction.
                inRotationAngleRadians += inRotationSpeed;
                if (inRotationAngleRadians > 2 * Math.PI) {
                    inRotationAngleRadians -= 2 * Math.PI;
                }
                if (inRotationAngleRadians < 0) {
                    inRotationAngleRadians += 2 * Math.PI;
                }

                inX = inRotationCenterX;
                inY = inRotationCenterY;

                // A center Bouncer overrides the stored center, so the shape orbits the middle of
                // that other shape wherever it goes.
                if ( centerOfRotationBouncer != null ) {

                    inX = centerOfRotationBouncer.getRect().left + centerOfRotationBouncer.getRect().width()/2;
                    inY = centerOfRotationBouncer.getRect().top + centerOfRotationBouncer.getRect().height()/2;
                }

                // The x offset uses sin and the y offset uses cos, so angle 0 places the shape
                // below the center on a y-down screen. Where only one axis is offset, the shape
                // swings back and forth along that axis.
                if ( bounceDirection == BOUNCEROTATE || bounceDirection == HORIZONTAL ) {
                    inX += (float) (inRotationRadius * Math.sin(inRotationAngleRadians));
                }
                if ( bounceDirection == BOUNCEROTATE || bounceDirection == VERTICAL ) {
                    inY += (float) (inRotationRadius * Math.cos(inRotationAngleRadians));
                }

                // For full rotation, half the size is subtracted so the orbit point marks the
                // middle of the shape rather than its corner.
                if ( bounceDirection == BOUNCEROTATE ) {
                    inX = inX - getRect().width()/2;
                    inY = inY - getRect().height()/2;
                }

                if (!allowMoveOffScreen) {
                    // The four wrapping loops share one budget of 200 iterations, so a position
                    // that is very far away may not be fully wrapped in one step.
                    int maxTry = 200;
                    while (maxTry-- > 0 && inX > boundaries.width()) {
                        inX -= boundaries.width();
                    }
                    while (maxTry-- > 0 && inX < 0) {
                        inX += boundaries.width();
                    }
                    while (maxTry-- > 0 && inY < 0) {
                        inY += boundaries.height();
                    }
                    while (maxTry-- > 0 && inY > boundaries.height()) {
                        inY -= boundaries.height();
                    }
                }
            }
        }
    }

    public void moveDraggedShape( float deltaX, float deltaY ) {
        inX += deltaX;
        inY += deltaY;
    }

    /**
     * Keeps the shape inside its parent's rectangle, inset by the parent's margin. This only
     * applies when a parent is set and moving off screen is disallowed.
     */
    public void fixShapeLocation() {
        if (parent != null) {
            if (!allowMoveOffScreen) {

                RectF boundaries = new RectF(parent.getRect());
                boundaries.inset(parent.inMargin, parent.inMargin);
                boolean parentMoving = parent.isMoving();
                // The wrap distance is the grandparent's size when a grandparent exists. Otherwise
                // it is the parent's own size.
                RectF gpRect = parent.getRect();
                if ( parent.parent != null ) gpRect = parent.parent.getRect();
                int grandParentWidth = (int)gpRect.width();
                int grandParentHeight = (int)gpRect.height();

                // A bouncing shape is clamped to the edge it crossed and its speed on that axis is
                // turned inward. A non-bouncing shape is moved to the opposite edge.
                if (bouncesOffEdges) {
                    if (parentMoving) {
                        // While the parent moves, the shape is first shifted by one wrap distance
                        // if that puts it back inside the bounds, and it bounces only when the
                        // shift would not help.
                        if (inX < boundaries.left) {
                            if (inX + gpRect.width() < boundaries.right) {
                                inX += grandParentWidth;
                            } else {
                                inX = boundaries.left;
                                this.bounce(direction.right);
                            }
                        } else if (inX + inW > boundaries.right) {
                            if (inX - grandParentWidth > boundaries.left) {
                                inX -= grandParentWidth;
                            } else {
                                inX = boundaries.right - inW;
                                this.bounce(direction.left);
                            }
                        }

                        if (inY < boundaries.top) {
                            if (inY + grandParentHeight < boundaries.bottom) {
                                inY += grandParentHeight;
                            } else {
                                inY = boundaries.top;
                                this.bounce(direction.down);
                            }
                        } else if (inY + inH > boundaries.bottom) {
                            if (inY - grandParentHeight > boundaries.top) {
                                inY -= grandParentHeight;
                            } else {
                                if (inY > boundaries.bottom * 2) {
                                    Log.e(LOG_TAG, "inY = " + inY + ", gpH = " + grandParentHeight + ", boundaries.top = " + boundaries.top);
                                }
                                inY = boundaries.bottom - inH;
                                this.bounce(direction.up);
                            }
                        }

                    } else {
                        // Example: bounds from 10 to 290 and a width of 40 at inX 270 overrun the
                        // right edge, so inX becomes 250 and a positive x speed turns negative.
                        if (inX < boundaries.left) {
                            inX = boundaries.left;
                            this.bounce(direction.right);
                        } else if (inX + inW > boundaries.right) {
                            inX = boundaries.right - inW;
                            this.bounce(direction.left);
                        }

                        if (inY < boundaries.top) {
                            inY = boundaries.top;
                            this.bounce(direction.down);
                        } else if (inY + inH > boundaries.bottom) {
                            inY = boundaries.bottom - inH;
                            this.bounce(direction.up);
                        }
                    }
                } else {
                    // For a linear shape the corner jumps to the opposite edge. For an orbiting
                    // shape the rotation center jumps instead, and move() derives the position
                    // from it.
                    if (inRotationRadius == 0) {
                        if (inX < boundaries.left) {
                            inX = boundaries.right;
                        } else if (inX > boundaries.right) {
                            inX = boundaries.left;
                        }

                        if (inY < boundaries.top) {
                            inY = boundaries.bottom;
                        } else if (inY > boundaries.bottom) {
                            inY = boundaries.top;
                        }

                        return;
                    } else {
                        if (inRotationCenterX < boundaries.left) {
                            inRotationCenterX = boundaries.right;
                        } else if (inRotationCenterX > boundaries.right) {
                            inRotationCenterX = boundaries.left;
                        }

                        if (inRotationCenterY < boundaries.top) {
                            inRotationCenterY = boundaries.bottom;
                        } else if (inRotationCenterY > boundaries.bottom) {
                            inRotationCenterY = boundaries.top;
                        }

                    }
                }
            }
        }
    }

    /**
     * The two flags pick which of the four size limits to adjust: width or height, then max or
     * min. This adds amount to the limit, while setDimension replaces it.
     */
    public void changeDimension(boolean changingWidth, boolean changingMax, float amount) {
        if ( changingWidth ) {
            if ( changingMax ) inMaxWidth += amount;
            else inMinWidth += amount;
        } else {
            if ( changingMax ) inMaxHeight += amount;
            else inMinHeight += amount;
        }
    }

    public void setDimension(boolean changingWidth, boolean changingMax, float amount) {
        if ( changingWidth ) {
            if ( changingMax ) inMaxWidth = amount;
            else inMinWidth = amount;
        } else {
            if ( changingMax ) inMaxHeight = amount;
            else inMinHeight = amount;
        }
    }

    /**
     * The same flag pattern chooses which limit pins the size in move() instead of reversing the
     * growth there.
     */
    public void setStick(boolean changingWidth, boolean changingMax, boolean stickHere) {
        if ( changingWidth ) {
            if ( changingMax ) widthDeltaStickAtMax = stickHere;
            else widthDeltaStickAtMin = stickHere;
        } else {
            if ( changingMax ) heightDeltaStickAtMax = stickHere;
            else heightDeltaStickAtMin = stickHere;
        }
    }
}
