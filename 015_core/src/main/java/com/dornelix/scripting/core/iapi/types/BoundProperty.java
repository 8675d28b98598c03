/*
 * A named, typed member of a BoundType with an access mode, documentation and a deprecation flag;
 * getType returns the property's own type.
 */
package com.dornelix.scripting.core.iapi.types;

public class BoundProperty extends BoundMember {

	/**
	 * ro allows reading only, wo writing only, rw both; canRead and canWrite report these flags.
	 */
	public enum Access {
		ro(true, false), wo(false, true), rw(true, true);

		protected boolean read;
		protected boolean write;

		private Access(boolean read, boolean write) {
			this.read = read;
			this.write = write;
		}

		public boolean canRead() {
			return read;
		}

		public boolean canWrite() {
			return write;
		}
	}

	private final BoundType type;

	private final Access access;
	private final String documentation;
	private final boolean isDeprecated;

	public BoundProperty(BoundType declaring, String name, BoundType type, Access access, String documentation) {
		this(declaring, name, type, access, documentation, false);
	}

	public BoundProperty(BoundType declaring, String name, BoundType type, Access access, String documentation, boolean isDeprecated) {
		super(declaring, name);
		this.type = type;
		this.access = access;
		this.documentation = documentation;
		this.isDeprecated = isDeprecated;
	}

	@Override
	public BoundType getType() {
		return type;
	}

	public Access getAccess() {
		return access;
	}

	public String getDocumentation() {
		return documentation;
	}

	public boolean isDeprecated() {
		return isDeprecated;
	}

	/**
	 * Compares name and type only, so two properties named size of the same type match even when
	 * one is ro and the other rw.
	 */
	public boolean isSameSignature(BoundProperty other) {
		if (getName().equals(other.getName()) && type.equals(other.type)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Prints the enum constant name for access, e.g. Foo.size : int (ro).
		return getDeclaringType().getSimpleName() + "." + getName() + " : " + getType().getSimpleName() + " (" + access + ")";
	}
}
