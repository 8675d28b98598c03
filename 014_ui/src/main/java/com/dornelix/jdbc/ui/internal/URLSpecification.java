package com.dornelix.jdbc.ui.internal;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.jdbc.ui.iapi.XURLSpecification;

import java.awt.Component;
import java.security.AccessController;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLSpecification implements XURLSpecification {
	private static final String cEmptyString = ""; //$NON-NLS-1$
	private static final String cParameterPattern = "<[^>]*>"; //$NON-NLS-1$
	private static final String cGenericURLPattern = "<url>"; //$NON-NLS-1$
	
	/**
	 * Lookups scan the list in its sorted order, so the first template that matches wins; null
	 * comes back when none matches.
	 */
	public static Factory cFactory = new Factory() {
		@Override
		public List<? extends XURLSpecification> getAllURLSpecifications() {
			return getAllSpecifications();
		}

		@Override
		public XURLSpecification getURLSpecification(String url) {
			for (XURLSpecification spec : getAllURLSpecifications()) {
				if (spec.matches(url)) {
					return spec;
				}
			}
			return null;
		}

		@Override
		public List<? extends XURLSpecification> getURLSpecificationsForDriver(Driver driver) {
			return getSpecificationsForDriver(driver);
		}
		
	};
	
	/**
	 * Each template string is passed to the driver's acceptsURL. The catch-all "<url>" is not
	 * offered to the driver but is appended after every accepted template. A SQLException from
	 * acceptsURL is passed to SoftException.raise.
	 */
	public static List<URLSpecification> getSpecificationsForDriver(Driver driver) {
		ArrayList<URLSpecification> result = new ArrayList<URLSpecification>();
		URLSpecification generic = null;
		for (URLSpecification specification : getAllSpecifications()) {
			try {
				if (cGenericURLPattern.equals(specification.template)) {
					generic = specification;
				} else {
					if (driver.acceptsURL(specification.template)) {
						result.add(specification);
					}
				}
			} catch (SQLException e) {
				SoftException.raise("com.dornelix.jdbc.ui.internal.URLSpecification", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		if (generic != null) {
			result.add(generic);
		}
		return result;
	}
	
	/**
	 * Built on the first call to getAllSpecifications and returned as the same list on later
	 * calls.
	 */
	private static ArrayList<URLSpecification> sAllURLs = null;
	public static List<URLSpecification> getAllSpecifications() {
		if (sAllURLs == null) {
			sAllURLs = new ArrayList<URLSpecification>();
			Extension[] exts = 
				Extension.getExtensions(sExtensionPointNamespace, sExtensionPointName);
			for (Extension e: exts) {
				Element[] elements = e.getElements();
				for (Element element : elements) {
					if (element.getName().equals(sExtensionPointElementName)) {
						URLSpecification url = new URLSpecification();
						url.name = element.getAttribute("name"); //$NON-NLS-1$
						url.template = element.getAttribute("template"); //$NON-NLS-1$
						// A weight that is not an integer is reported as a warning instead of
						// being stored.
						if (element.getAttribute("weight") != null) { //$NON-NLS-1$
							try {
								url.weight = Integer.valueOf(element.getAttribute("weight")); //$NON-NLS-1$
							} catch (NumberFormatException exc) {
								SoftException.raise(
										"com.dornelix.jdbc.ui.internal.URLSpecification", //$NON-NLS-1$
										Level.cWarning, "Invalid URL weight: {0}", //$NON-NLS-1$
										exc.getMessage(), exc);
							}
						}
						// Every child element becomes a Parameter, in document order; Parameter is
						// an inner class, so it is created through the owning specification.
						Element[] params= element.getChildElements();
						url.parameters = new Parameter[params.length];
						for (int ct = 0; ct < params.length; ct++) {
							Parameter param = url.new Parameter();
							param.id = params[ct].getAttribute("id"); //$NON-NLS-1$
							param.label = params[ct].getAttribute("label"); //$NON-NLS-1$
							param.defaultValue = params[ct].getAttribute("default"); //$NON-NLS-1$
							param.optional = "true".equals(params[ct].getAttribute("optional")); //$NON-NLS-1$ //$NON-NLS-2$
							// An editor instance is created only to record its concrete class; if
							// creation returns null or throws, editorClass stays null.
							if (params[ct].getAttribute("editor") != null) { //$NON-NLS-1$
								Element xt = params[ct];
								try {
									Component c = AccessController.doPrivileged(Priv.createExecutableExtension(xt, "editor")); //$NON-NLS-1$
									if (c != null) {
										param.editorClass = c.getClass();
									}
								} catch (Exception exc) {
									SoftException.raise("com.dornelix.jdbc.ui.internal.URLSpecification", Level.cWarning, "PROBLEM: {0}", exc.getMessage(), exc); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
							url.parameters[ct] = param;
						}
						sAllURLs.add(url);
					}
				}
			}
			QuickSort.sort(sAllURLs, new Comparator<URLSpecification>() {
				@Override
				public int compare(URLSpecification o1, URLSpecification o2) {
					if (o1.weight != null) {
						if (o2.weight != null) {
							return o1.weight.compareTo(o2.weight);
						} else {
							return 1;
						}
					} else if (o2.weight != null) {
						return -1;
					}
					String s1 = o1.getTemplate().replaceAll(cParameterPattern, cEmptyString);
					String s2 = o2.getTemplate().replaceAll(cParameterPattern, cEmptyString);
					return s2.length() - s1.length();
				}
			});
		}
		return sAllURLs;
	}
	private static final String sExtensionPointNamespace = "com.dornelix.jdbc.ui"; //$NON-NLS-1$
	private static final String sExtensionPointName = "urlSpecifications"; //$NON-NLS-1$
	private static final String sExtensionPointElementName = "url"; //$NON-NLS-1$
	
	/**
	 * Instances are filled field by field in getAllSpecifications.
	 */
	protected URLSpecification() {
	}

	protected String name;
	protected String template;
	protected Integer weight;
	/**
	 * Compiled from template by ensurePattern on first use; capture group ct+1 belongs to the
	 * placeholder id in patternTags[ct].
	 */
	protected Pattern pattern;
	protected String[] patternTags;
	protected Parameter[] parameters;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Parameter[] getParameters() {
		return parameters;
	}

	@Override
	public String getTemplate() {
		return template;
	}

	@Override
	public String render(Properties properties) {
		StringBuffer url = new StringBuffer(template);
		for (Parameter p : parameters) {
			String value = properties.getProperty(p.getId());
			String tag = p.getTag();
			int start = url.indexOf(tag);
			int end = start + tag.length();
			if (value == null || value.length() == 0) {
				if (p.isOptional()) {
					value = cEmptyString;
					// Searches backwards from the placeholder for '[' and cuts through the next
					// ']' inclusive; with no '[' before it, or with the placeholder at index 0 or
					// absent, the text is unchanged.
					if (start > 0) {
						// could be inside []
						int obr = url.lastIndexOf("[", start); //$NON-NLS-1$
						if (obr >= 0) {
							// remove entire part
							start = obr;
							end = url.indexOf("]", start) + 1; //$NON-NLS-1$
							url.replace(start, end, value);
						}
					}
				}
			} else {
				// A placeholder that is not in the template is skipped, so its value is ignored.
				if (start >= 0) {
					url.replace(start, end, value);
					// The closing bracket after the value goes first, then the opening bracket
					// before it, leaving the section's literal text in place.
					if (p.isOptional()) {
						int cbr = url.indexOf("]", start); //$NON-NLS-1$
						if (cbr >= 0) {
							url.replace(cbr, cbr + 1, cEmptyString);
						}
						cbr = url.lastIndexOf("[", start); //$NON-NLS-1$
						if (cbr >= 0) {
							url.replace(cbr, cbr + 1, cEmptyString);
						}
					}
				}
			}
		}
		return url.toString();
	}

	/**
	 * The pattern is anchored with ^ and $, so the whole string must match.
	 */
	@Override
	public boolean matches(String url) {
		ensurePattern();
		return pattern.matcher(url).matches();
	}

	/**
	 * Copies each non-empty captured value into properties under its placeholder id; a placeholder
	 * or optional section that captured nothing leaves any existing entry for that id untouched. A
	 * null or non-matching url returns false and leaves properties unchanged.
	 */
	@Override
	public boolean parse(String url, Properties properties) {
		if (url == null) {
			return false;
		}
		ensurePattern();
		Matcher m = pattern.matcher(url);
		if (!m.matches()) {
			return false;
		}
		for (int ct = 0; ct < patternTags.length; ct++) {
			String s = m.group(ct + 1);
			if (s != null && s.length() > 0) {
				properties.setProperty(patternTags[ct], s);
			}
		}
		return true;
	}
	
	private void ensurePattern() {
		if (pattern == null) {
			String pat;
			if (!cGenericURLPattern.equals(template)) {
				Pattern tagsPattern = Pattern.compile("(<[^>]+>)|(\\[[^\\]]+\\])");
				StringBuffer buffer = new StringBuffer("^"); //$NON-NLS-1$
				String s = template.replaceAll("([\\.\\\\\\$\\^\\?\\*\\+\\{\\}\\|\\:\\!\\(\\)\\;])", "\\\\$1"); //$NON-NLS-1$ //$NON-NLS-2$
				Matcher m_pat = tagsPattern.matcher(s);
				// Ids are added in the order their groups appear in the pattern, which is the
				// order parse relies on.
				ArrayList<String> pattags = new ArrayList<String>();
				while (m_pat.find()) {
					String item = m_pat.group();
					// A bracket section: the text before it is copied, then its own placeholders
					// are replaced inside a non-capturing group made optional by the closing ")?".
					if (item.charAt(0) == '[') {
						m_pat.appendReplacement(buffer, "");
						buffer.append("(?:"); //$NON-NLS-1$
						String subs = item.substring(1, item.length()-1);
						Matcher m_sub = tagsPattern.matcher(subs);
						while (m_sub.find()) {
							pattags.add(subs.substring(m_sub.start()+1, m_sub.end()-1));
							// The group takes any characters except '{', plus whole {..} runs, and
							// is reluctant, so the literal text after it decides where the value
							// ends; only its outer parentheses capture, which keeps one group per
							// placeholder.
							m_sub.appendReplacement(buffer, "((?:[^\\\\{]|\\\\{[^\\\\}]*\\\\})*?)"); //$NON-NLS-1$
						}
						m_sub.appendTail(buffer);
						buffer.append(")?");
					} else {
						pattags.add(s.substring(m_pat.start()+1, m_pat.end()-1));
						m_pat.appendReplacement(buffer, "((?:[^\\\\{]|\\\\{[^\\\\}]*\\\\})*?)"); //$NON-NLS-1$
					}
				}
				m_pat.appendTail(buffer);
				buffer.append("$"); //$NON-NLS-1$
				pat = buffer.toString();
				patternTags = pattags.toArray(new String[pattags.size()]); 
			} else {
				// The catch-all captures the whole non-empty string as the url parameter.
				pat = "^(.+?)$"; //$NON-NLS-1$
				patternTags = new String[] { "url" }; //$NON-NLS-1$
			}
			pattern = Pattern.compile(pat);
		}
	}

	public class Parameter implements XURLSpecification.Parameter {
		protected String id;
		protected String label;
		protected String defaultValue;
		protected boolean optional;
		protected Class<? extends Component> editorClass;
		protected String tag;

		@Override
		public String getDefaultValue() {
			return defaultValue;
		}

		@Override
		public Class<? extends Component> getEditorClass() {
			return editorClass;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public boolean isOptional() {
			return optional;
		}
		
		/**
		 * The "<id>" string that render searches for, built from id on the first call and kept
		 * afterwards.
		 */
		protected String getTag() {
			if (tag == null) {
				tag = new StringBuilder("<").append(id).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return tag;
		}
	}

}
