/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk, which no registry serves. Only the members this library
 * calls are here. The SDK's CAS math engine is not rebuilt: eval always throws TIMathException,
 * so callers keep their own text. The participant decorator gives each participant a colour
 * computed from its display ID.
 */
package com.ti.education.nspirejdk;

import java.awt.Color;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.math.TIMathException;

public final class NspireJDK {

    private static final MathEngine MATH_ENGINE = new MathEngine();
    private static final ParticipantDecorator DECORATOR = new ParticipantDecorator();

    private NspireJDK() {
    }

    public static MathEngine getMathEngine() {
        return MATH_ENGINE;
    }

    public static ParticipantDecorator getParticipantDecorator() {
        return DECORATOR;
    }

    /** The CAS engine of the host, which is not part of this library. */
    public static final class MathEngine {
        public String eval(String expression) throws TIMathException {
            throw new TIMathException("No CAS engine available to evaluate: " + expression);
        }
    }

    /** Gives every participant its own colour. */
    public static final class ParticipantDecorator {
        public Decoration getDecoration(IParticipant participant) {
            String id = (participant == null) ? "" : String.valueOf(participant.getDisplayID());
            float hue = (id.hashCode() & 0xFFFF) / 65536f;
            return new Decoration(Color.getHSBColor(hue, 0.75f, 0.8f));
        }
    }

    /** How a participant is shown. */
    public static final class Decoration {
        private final Color color;

        Decoration(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }
}
