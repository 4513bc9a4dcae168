/*
 * Renders a single piece of text with a font whose point size is derived from the layout scale, so
 * a text view must be laid out before it draws anything. Instances come only from the two
 * builders; AlignedBuilder wraps the text view in an AlignedView that is centered and top-aligned
 * unless told otherwise.
 */
package com.mirevo.smt.core.view;

import com.mirevo.smt.core.view.context.LayoutContext;
import com.mirevo.smt.core.view.context.RenderingContext;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

public class TextView extends LayoutView {

	public static class Builder {

		/**
		 * Any object is accepted; it is turned into a string with String.valueOf at layout time.
		 */
		private Object text;
		private float size = DEFAULT_SIZE;
		private Font font = DEFAULT_FONT;
		
		public TextView build() {
			return new TextView(text, size, font);
		}
		
		public Builder font(Font font) {
			this.font = font;
			return this;
		}
		
		public Builder size(float size) {
			this.size = size;
			return this;
		}
		
		public Builder text(Object text) {
			this.text = text;
			return this;
		}
		
	}
	
	public static class AlignedBuilder {

		private String text;
		private float size = DEFAULT_SIZE;
		private Font font = DEFAULT_FONT;
		private AlignedView.HorizontalAlignment horizontalAlignment = AlignedView.HorizontalAlignment.CENTER;
		private AlignedView.VerticalAlignment verticalAlignment = AlignedView.VerticalAlignment.TOP;
		
		public AlignedView<TextView> build() {
			return new AlignedView<>(new TextView(text, size, font), verticalAlignment, horizontalAlignment);
		}
		
		public AlignedBuilder horizontalAlignment(AlignedView.HorizontalAlignment horizontalAlignment) {
			this.horizontalAlignment = horizontalAlignment;
			return this;
		}
		
		public AlignedBuilder verticalAlignment(AlignedView.VerticalAlignment verticalAlignment) {
			this.verticalAlignment = verticalAlignment;
			return this;
		}
		
		public AlignedBuilder font(Font font) {
			this.font = font;
			return this;
		}
		
		public AlignedBuilder size(float size) {
			this.size = size;
			return this;
		}
		
		public AlignedBuilder text(String text) {
			this.text = text;
			return this;
		}
		
	}
	
	/**
	 * Identity transform with antialiasing and fractional metrics, so measuring does not depend on
	 * the graphics the text is later drawn on.
	 */
	private static final FontRenderContext DEFAULT_FONT_RENDER_CONTEXT =
			new FontRenderContext(null, true, true);
	
	/**
	 * Size 1 is only a base; the real size comes from deriveFont during layout.
	 */
	private static final Font DEFAULT_FONT = new Font("serif", Font.PLAIN, 1);
	
	private static final float DEFAULT_SIZE = 0.1f;
	
	private float size;
	private Font font;
	private Object text;
	private GlyphVector glyphVector;
	
	private TextView(Object text, float size, Font font) {
		this.text = text;
		this.size = size;
		this.font = font;
	}

	public Font getFont() {
		return font;
	}
	
	public Object getText() {
		return text;
	}
	
	@Override
	protected void layoutView(LayoutContext context) {
		// With no text, nothing is measured and no glyph vector is built, so rendering draws
		// nothing.
		if (text == null)
			return;
		
		// The relative size is converted by context.scale before the font is derived, so the same
		// view grows with the layout scale.
		Font scaledFont = font.deriveFont((float) context.scale(size));
		
		glyphVector = scaledFont.createGlyphVector(
				DEFAULT_FONT_RENDER_CONTEXT,
				String.valueOf(text));
		
		setBounds(0, 0,
				glyphVector.getVisualBounds().getWidth(),
				glyphVector.getVisualBounds().getHeight());
	}
	
	@Override
	protected void renderView(RenderingContext context) {
		if (glyphVector != null)
			context.graphics.drawGlyphVector(glyphVector,
					-(float) glyphVector.getVisualBounds().getX(),
					-(float) glyphVector.getVisualBounds().getY());
	}
	
}
