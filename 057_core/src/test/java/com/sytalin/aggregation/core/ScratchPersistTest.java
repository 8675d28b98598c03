package com.sytalin.aggregation.core;

import com.sytalin.aggregation.core.api.*;
import com.sytalin.aggregation.core.api.matrix.*;
import com.sytalin.aggregation.core.api.quantizer.*;
import com.sytalin.aggregation.core.api.summarizer.*;
import com.sytalin.aggregation.core.api.qualifier.*;
import com.sytalin.engine.api.*;
import com.sytalin.engine.iapi.*;
import com.sytalin.engine.internal.general.Headless;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.dornelix.general.data.core.iapi.text.XText2DDataSource;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ScratchPersistTest
{
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void roundTrip() throws Exception
	{
		System.setProperty( "subx.userConfigurationDirectory", folder.newFolder( "user" ).getPath() );
		final File file = folder.newFile( "sales.csv" );
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\n".getBytes() );
		final XText2DDataSource text = (XText2DDataSource) TwoDimensionalDataSourceRegistry.instance().findFactory( "text-data-source" ).create();
		text.setFile( file );
		final XTwoDimensionalDataAggregatedDataSource source = XTwoDimensionalDataAggregatedDataSource.cFactory.create( text );
		source.setLabel( "Sales file" );
		final IAggregationTable table = source.getAvailableTables().get( 0 );
		Headless h = new Headless();
		final QModel model = h.createModel();
		XAggregatedDataSourceManager.cFactory.getManager( model ).addDataSource( source );
		final QMatrix matrix = model.createMatrix();
		matrix.removeCategory( matrix.getCategoryAt( 0 ) );
		IAggregationField region = table.getAvailableFields().get(1), amount = table.getAvailableFields().get(2);
		QAggregationMatrix agg = matrix.getInterface( QAggregationMatrix.class );
		matrix.addCategory( QQuantizedCategory.cFactory.create( new QuantizedField( region, new IdentityQuantizer(), true ) ).getCategory() );
		QInternalCategory items = QInternalCategory.cFactory.create();
		QDataItemCategory.cFactory.create( items, matrix, Arrays.asList( new SummarizedField( amount, new StandardSummarizer( StandardSummarizer.Kind.Sum ) ) ) );
		matrix.addCategory( items );
		XComparatorQualifierTerm t = XComparatorQualifierTerm.cFactory.create(amount); t.setComparator(com.sytalin.aggregation.core.api.qualifier.Comparator.GreaterThan); t.setArgument(1, XExpression.Value.cFactory.create(4.0));
		agg.setQualifier(t);
		System.out.println("cats " + matrix.getCategories() + " items " + matrix.getCategoryAt(0).getItems() + " / " + matrix.getCategoryAt(1).getItems()+ " descr " + matrix.getCategoryAt(1).getItems().get(0).getDescriptorValue("Summarization Method"));
		for (QCell c : iter(matrix)) System.out.println(c.getLocation() + " = " + c.getValue());
		File out = new File(folder.getRoot(), "m.sytalin");
		h.saveModelAs((QInternalModel) model, out.getPath(), false);
		System.out.println(new String(Files.readAllBytes(out.toPath())).substring(0, Math.min(200000, (int) out.length())));
		QModel back = new Headless().getModel(out.getPath());
		QMatrix m2 = back.getMatrices().get(0);
		QAggregationMatrix a2 = m2.getInterface(QAggregationMatrix.class);
		System.out.println("back source " + a2.getDataSource() + " label " + a2.getDataSource().getLabel() + " q " + a2.getQualifier() + " mgr " + XAggregatedDataSourceManager.cFactory.getManager(back).getDataSources());
		Files.write( file.toPath(), "region,amount\nEast,12\nWest,3\nEast,25\nWest,9\n".getBytes() );
		a2.update();
		for (QCell c : iter(m2)) System.out.println(c.getLocation() + " = " + c.getValue());
	}

	static List<QCell> iter(QMatrix m) { List<QCell> l = new ArrayList<>(); var it = m.getCellIterator(); while (it.hasNext()) l.add(it.next()); return l; }
}
