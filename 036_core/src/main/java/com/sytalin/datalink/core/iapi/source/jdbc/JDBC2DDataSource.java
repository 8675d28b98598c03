/*
 * JDBC data source that, once setModel has supplied a model, resolves Sytalin expressions in the
 * query text and in the connection URL against that model's dummy table and environment before the
 * parent class uses them. Without a model, the SQL goes to the parent unchanged and the URL comes
 * from the parent's resolveUrl.
 */
package com.sytalin.datalink.core.iapi.source.jdbc;

import com.sytalin.core.iapi.document.ExpressionString;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC data source that resolves Sytalin expressions in the SQL and the URL against the model.
 */
public class JDBC2DDataSource extends com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource implements INeedsModel
{
    private QInternalModel model;
    
    protected JDBC2DDataSource(JDBC2DDataSourceFactory factory)
    {
        super(factory);
    }
    
    public void setModel(QInternalModel model)
    {
        this.model = model;
    }
    
    @Override
	protected ResultSet executeQuery(IAuthInfoContext authInfoContext, Statement statement, String sql) throws SQLException
    {
    	String evaluated = sql;

        // Expressions are resolved on each call, so the next query reflects the model's current
        // environment.
        if (model != null)
        {
        	evaluated = ExpressionString.resolveExpressions(evaluated, model.getDummyTable(), model.getEnvironment());
        }
    	    	
    	return super.executeQuery(authInfoContext, statement, evaluated);
    }

	@Override
	public String resolveUrl()
	{
		if (model != null)
		{
        	return ExpressionString.resolveExpressions(url, model.getDummyTable(), model.getEnvironment());
        }
		
		return super.resolveUrl();
	}
}
