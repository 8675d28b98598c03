/*
 * Registers the publisher scripting API with a Groovy scripting context, so that scripts get an
 * implicit import of ModelPublisher and may import any class from the sapi package.
 */
package com.sytalin.publisher.scripting.core.internal;

import com.sytalin.publisher.scripting.core.sapi.ModelPublisher;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.scripting.core.api.IScriptingContributor;
import com.dornelix.scripting.core.api.XGroovyContext;

public class PublisherScriptingContributor
implements IScriptingContributor
{

	@Override
	public void contribute(XGroovyContext groovyContext, IAdaptable context)
	{		
		// allow access to all sapi classes
		groovyContext.registerPreamble("import " + ModelPublisher.class.getName() + ";");
		groovyContext.allowImport("com.sytalin.publisher.scripting.core.sapi.*");
	}

}
