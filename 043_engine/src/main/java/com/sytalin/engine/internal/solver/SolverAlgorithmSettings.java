/*
 * Holds optional tuning limits for a solver algorithm: a time limit, two iteration caps and a
 * convergence delta. Each field stays null until its fluent setter assigns it. The int and double
 * getters substitute a fixed default for null, while the getSet getters return the raw field, so
 * callers can tell an explicit setting from a default. equals, hashCode and persistence all work
 * on the raw fields, so an unset field is not the same as one set to its default value.
 */
package com.sytalin.engine.internal.solver;

import com.sytalin.engine.iapi.solver.QInternalSolverAlgorithmSettings;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SolverAlgorithmSettings
        implements QInternalSolverAlgorithmSettings, QInternalSolverAlgorithmSettings.Immutable, Cloneable {
    /**
     * Null means unset; getMaxTime then reports 20.
     */
    private Integer maxTime = null;

    private Integer maxSmoothIterations = null;
    private Integer maxEvolutionaryIterations = null;
    private Double convergenceDelta = null;

    /**
     * Returns the raw field, which is null when never set, unlike getMaxTime.
     */
    public Integer getSetMaxTime() {
        return maxTime;
    }

    @Override
    public int getMaxTime() {
        // A fresh instance returns 20; after maxTime(5) it returns 5.
        return Optional.ofNullable(maxTime).orElse(20);
    }

    @Override
    public SolverAlgorithmSettings maxTime(int maxTime) {
        this.maxTime = maxTime;
        return this;
    }

    public Integer getSetMaxSmoothIterations() {
        return maxSmoothIterations;
    }

    public Integer getSetMaxEvolutionaryIterations() {
        return maxEvolutionaryIterations;
    }

    @Override
    public int getMaxSmoothIterations() {
        // Falls back to 5000 when no value has been set.
        return Optional.ofNullable(maxSmoothIterations).orElse(5000);
    }

    @Override
    public int getMaxEvolutionaryIterations() {
        // Falls back to 100000 when no value has been set.
        return Optional.ofNullable(maxEvolutionaryIterations).orElse(100000);
    }

    @Override
    public SolverAlgorithmSettings maxSmoothIterations(int maxIterations) {
        this.maxSmoothIterations = maxIterations;
        return this;
    }

    @Override
    public SolverAlgorithmSettings maxEvolutionaryIterations(int maxIterations) {
        this.maxEvolutionaryIterations = maxIterations;
        return this;
    }

    public Double getSetConvergenceDelta() {
        return convergenceDelta;
    }

    @Override
    public double getConvergenceDelta() {
        // Falls back to 1e-5 when no delta has been set.
        return Optional.ofNullable(convergenceDelta).orElse(1e-5);
    }

    @Override
    public SolverAlgorithmSettings convergenceDelta(double delta) {
        convergenceDelta = delta;
        return this;
    }

    @Override
    public SolverAlgorithmSettings clone() {
        try {
            // Object.clone makes a field-by-field copy. Every field holds an immutable boxed
            // value, so the copy shares no mutable state with the original.
            return (SolverAlgorithmSettings) super.clone();
        }
        catch (Exception e) {
            // The class implements Cloneable, so this wraps a checked exception the signature
            // cannot declare.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field hashes as 0, which keeps an unset field distinct from one explicitly set to
        // its default.
        result = prime * result + ((convergenceDelta == null) ? 0 : convergenceDelta.hashCode());
        result = prime * result + ((maxSmoothIterations == null) ? 0 : maxSmoothIterations.hashCode());
        result = prime * result + ((maxEvolutionaryIterations == null) ? 0 : maxEvolutionaryIterations.hashCode());
        result = prime * result + ((maxTime == null) ? 0 : maxTime.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SolverAlgorithmSettings other = (SolverAlgorithmSettings) obj;
        // Each field is compared null-aware: two nulls match, and a null never matches a set
        // value.
        if (convergenceDelta == null) {
            if (other.convergenceDelta != null)
                return false;
        }
        else if (!convergenceDelta.equals(other.convergenceDelta))
            return false;
        if (maxSmoothIterations == null) {
            if (other.maxSmoothIterations != null)
                return false;
        }
        else if (!maxSmoothIterations.equals(other.maxSmoothIterations))
            return false;
        if (maxEvolutionaryIterations == null) {
            if (other.maxEvolutionaryIterations != null)
                return false;
        }
        else if (!maxEvolutionaryIterations.equals(other.maxEvolutionaryIterations))
            return false;
        if (maxTime == null) {
            if (other.maxTime != null)
                return false;
        }
        else if (!maxTime.equals(other.maxTime))
            return false;
        return true;
    }

    private static final XMLTag MAX_TIME_TAG = XMLTagFactory.createIntegerTag("max-time");
    private static final XMLTag MAX_SMOOTH_ITERATIONS_TAG =
            XMLTagFactory.createIntegerTag("max-smooth-iterations");
    private static final XMLTag MAX_EVOLUTIONARY_ITERATIONS_TAG =
            XMLTagFactory.createIntegerTag("max-evolutionary-iterations");
    private static final XMLTag CONVERGENCE_DELTA_TAG = XMLTagFactory.createDoubleTag("convergence-delta");

    /**
     * Builds a new list on each call, always in the same fixed tag order.
     */
    public List<XMLTag> getXMLTags() {
        return Stream
                .of(MAX_TIME_TAG, MAX_SMOOTH_ITERATIONS_TAG,
                        MAX_EVOLUTIONARY_ITERATIONS_TAG, CONVERGENCE_DELTA_TAG)
                .collect(Collectors.toList());
    }

    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity, so only these exact static instances are recognised; any
        // other tag object throws InvalidTagException.
        if (tag == MAX_TIME_TAG) {
            return maxTime;
        }
        else if (tag == MAX_SMOOTH_ITERATIONS_TAG) {
            return maxSmoothIterations;
        }
        else if (tag == MAX_EVOLUTIONARY_ITERATIONS_TAG) {
            return maxEvolutionaryIterations;
        }
        else if (tag == CONVERGENCE_DELTA_TAG) {
            return convergenceDelta;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }

    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == MAX_TIME_TAG) {
            // A null value clears the field, so the getter falls back to its default. A value of
            // another type fails the cast with ClassCastException.
            maxTime = (Integer) value;
        }
        else if (tag == MAX_SMOOTH_ITERATIONS_TAG) {
            maxSmoothIterations = (Integer) value;
        }
        else if (tag == MAX_EVOLUTIONARY_ITERATIONS_TAG) {
            maxEvolutionaryIterations = (Integer) value;
        }
        else if (tag == CONVERGENCE_DELTA_TAG) {
            convergenceDelta = (Double) value;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }
}
