/*
 * Holds a value together with the text it was parsed from or formatted to. An entry that failed to
 * parse keeps its text while its object stays null. Constructors either format a given object or
 * run a parser over text, and they swallow parse errors so that isValid reports false. Equality
 * and hash use only getText. The nested NodeRange and NodeCoordinate variants reparse the stored
 * text against the object's own matrix on each getText call, and they replace the text with the
 * object's toString when the two no longer agree.
 */
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNodeCoordinate;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.solver.QHasValidity;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Validated<T> implements QHasValidity, IXMLable {

    public static class NodeRange extends Validated<QNodeRange> {
        public NodeRange() {}
        public NodeRange(QNodeRange range) { super(range); }
        public NodeRange(QModel model, String text) { super(model::getNodeRange, text); }
        public NodeRange(QMatrix matrix, String text) { super(matrix::getNodeRange, text); }

        @Override
        public String getText() {
            if (isValid()) {
                // Reparses the current text on the range's own matrix. A failed, invalid or
                // unequal reparse replaces text with obj.toString(), so this getter can change the
                // stored text, and with it hashCode and equals.
                try {
                    QInternalNodeRange reparsed = (QInternalNodeRange)obj.getMatrix().getNodeRange(text);
                    if (!reparsed.isValid() || !reparsed.equals(obj)) {
                        text = obj.toString();
                    }
                } catch (Exception err) {
                    text = obj.toString();
                }
            }
            return text;
        }
        /**
         * Requires obj to implement QInternalNodeRange, since this cast is outside any try.
         */
        public boolean isValid() { return obj != null && ((QInternalNodeRange)obj).isValid(); }
        public List<String> whyNotValid() { return super.whyNotValid(); }
        public String toString() { return "<" + (isValid() ? "V" : "Inv") + "alid range: " + getText() + ">"; }
    }

    public static class NodeCoordinate extends Validated<QNodeCoordinate> {
        public NodeCoordinate() {}
        public NodeCoordinate(QNodeCoordinate range) { super(range); }
        public NodeCoordinate(QModel model, String text) { super(model::getNodeCoordinate, text); }
        public NodeCoordinate(QMatrix matrix, String text) { super(matrix::getNodeCoordinate, text); }

        @Override
        public String getText() {
            if (isValid()) {
                try {
                    // Same repair as NodeRange, except that agreement is tested with isSameAs
                    // rather than equals.
                    QInternalNodeCoordinate reparsed = (QInternalNodeCoordinate)obj.getMatrix().getNodeCoordinate(text);
                    if (!reparsed.isValid() || !reparsed.isSameAs(obj)) {
                        text = obj.toString();
                    }
                } catch (Exception err) {
                    text = obj.toString();
                }
            }
            return text;
        }
        /**
         * A coordinate is valid only when fully constrained, not merely when non-null.
         */
        public boolean isValid() { return obj != null && ((QInternalNodeCoordinate)obj).isFullyConstrained(); }
        public List<String> whyNotValid() { return super.whyNotValid(); }
        public String toString() { return "<" + (isValid() ? "V" : "Inv") + "alid coordinate: " + getText() + ">"; }
    }

    protected T obj;
    protected String text;

    public Validated() {}
    public Validated(T obj) { this(obj, Object::toString); }
    public Validated(T obj, Function<T,String> formatter) {
        this.obj = obj;
        // A null object gets empty text, and the formatter is never called with null.
        this.text = obj == null ? "" : formatter.apply(obj);
    }
    public Validated(Function<String,T> parser, String text) {
        // Text is normalised to empty, but the parser still receives the original argument. Any
        // exception it throws leaves obj null, which isValid reads as invalid.
        this.text = (text == null) ? "" : text;
        try {
            this.obj = parser.apply(text);
        } catch (Exception err) {
        }
    }

    public T get() { return obj; }
    public String getText() { return text; }

    @Override
    public boolean isValid() { return obj != null; }
    @Override
    public List<String> whyNotValid() {
        List<String> result = new ArrayList<>();
        // A fresh one-entry list is returned whatever the state, with no detail about the cause.
        result.add("Invalid");
        return result;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getText() == null) ? 0 : getText().hashCode());
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Validated<T> other = (Validated<T>) ObjectUtilities.cast(obj);
		// Only the text is compared, so instances with equal text but different objects are equal,
		// which matches hashCode.
		if (getText() == null) {
			if (other.getText() != null)
				return false;
		} else if (!getText().equals(other.getText()))
			return false;
		return true;
	}

    private static final XMLStringTag TEXT_TAG = new XMLStringTag("text");
    private static final XMLTag OBJ_TAG = XMLObjectTag.createOpaqueGlobalObjectTag("object");

    @Override
    public List<XMLTag> getXMLTags() {
        return Stream.of(TEXT_TAG, OBJ_TAG).collect(Collectors.toList());
    }
    
    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity, so only the two static instances are recognised and any
        // other tag throws.
        if (tag == TEXT_TAG) {
            return text;
        }
        else if (tag == OBJ_TAG) {
            return obj;
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == TEXT_TAG) {
            text = (String)value;
        }
        else if (tag == OBJ_TAG) {
            obj = (T)ObjectUtilities.cast(value);
        }
        else {
            throw new InvalidTagException(this, tag);
        }
    }
}
