// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The part of a chart that holds the plot cube and its axes. The stand-in paints a placeholder:
 * the plot cube's background inside a border in its foreground.
 */
public class JCChart3dArea extends JComponent
{
	private final JCAxis[] axes = { new JCAxis( 1 ), new JCAxis( 2 ), new JCAxis( 3 ) };
	private final Cube cube = new Cube();
	private final Transform transform = new Transform();
	private final View3d view3d = new View3d();
	private final Viewport viewport = new Viewport();
	private final JCSurface surface = new JCSurface();
	private final JCScatter scatter = new JCScatter();
	private final JCBar bar = new JCBar();
	private JCPlotCube plotCube = new JCPlotCube();
	private Anno anno;

	JCChart3dArea()
	{
		anno = new Anno();
		anno.area = this;
	}

	@Override
	protected void paintComponent( final Graphics g )
	{
		g.setColor( plotCube.getBackground() );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.setColor( plotCube.getForeground() );
		g.drawRect( 0, 0, getWidth() - 1, getHeight() - 1 );
	}

	/** Off screen (a 1 by 1 image's) while the area has no screen, so annotation passes still run. */
	@Override
	public Graphics getGraphics()
	{
		Graphics g = super.getGraphics();
		return g != null ? g : new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB ).createGraphics();
	}

	public Anno getAnno()
	{
		return anno;
	}

	public void setAnno( final Anno anno )
	{
		this.anno = anno;
		anno.area = this;
	}

	public JCPlotCube getPlotCube()
	{
		return plotCube;
	}

	public void setPlotCube( final JCPlotCube plotCube )
	{
		this.plotCube = plotCube;
	}

	public Cube getCube()
	{
		return cube;
	}

	/** The axis numbered 1 (x), 2 (y) or 3 (z). */
	public JCAxis getAxis( final int axisId )
	{
		return axes[axisId - 1];
	}

	public JCAxis getXAxis()
	{
		return axes[0];
	}

	public JCAxis getYAxis()
	{
		return axes[1];
	}

	public JCAxis getZAxis()
	{
		return axes[2];
	}

	public Transform getTransform()
	{
		return transform;
	}

	public View3d getView3d()
	{
		return view3d;
	}

	public Viewport getViewport()
	{
		return viewport;
	}

	public JCSurface getSurface()
	{
		return surface;
	}

	public JCScatter getScatter()
	{
		return scatter;
	}

	public JCBar getBar()
	{
		return bar;
	}

	/** The rotation of the view about each axis, in degrees. */
	public static class View3d
	{
		private double xRotation;
		private double yRotation;
		private double zRotation;

		public double getXRotation()
		{
			return xRotation;
		}

		public void setXRotation( final double xRotation )
		{
			this.xRotation = xRotation;
		}

		public double getYRotation()
		{
			return yRotation;
		}

		public void setYRotation( final double yRotation )
		{
			this.yRotation = yRotation;
		}

		public double getZRotation()
		{
			return zRotation;
		}

		public void setZRotation( final double zRotation )
		{
			this.zRotation = zRotation;
		}
	}

	/** How the view is shown while the user moves it. */
	public static class Viewport
	{
		private int previewMethod;

		public void setPreviewMethod( final int previewMethod )
		{
			this.previewMethod = previewMethod;
		}
	}
}
