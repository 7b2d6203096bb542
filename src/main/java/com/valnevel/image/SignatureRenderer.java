/*
 * Renders a captured pen signature held in one shared StreamTable into a JPEG or PNG image, and
 * also loads, exports and samples that signature data. renderSignature checks its arguments and
 * flag bits, then asks computeLayout for the canvas size, ink region and scale. It then fills the
 * background, optionally overlays a watermark, has an Exporter trace the ink into a
 * BoundaryBuilder, fills that outline with the pen colour and passes the bitmap to encodeOutput. A
 * signature must first be loaded through loadSignatureText or loadSignatureBytes, because
 * hasSignature, the size lookups, exportData and collectRawPoints all read that same table.
 */
package com.valnevel.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.signature.sdk.RawPoint;
import com.valnevel.archive.ArchiveReader;
import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.BitmapEncoder;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.error.DigestException;
import com.valnevel.codec.error.ChecksumException;
import com.valnevel.geom.Rectangle;
import com.valnevel.geom.Size;
import com.valnevel.export.Exporter;
import com.valnevel.export.RenderOptions;
import com.valnevel.export.StoreHolder;
import com.valnevel.graphics.PngWriter;
import com.valnevel.pen.PenDataTypes;
import com.valnevel.pen.PenDataView;
import com.valnevel.pen.SampleCursor;
import com.valnevel.error.PenDataException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignatureRenderer
{

	//GSSE I/O
	private StreamTable sigData = new StreamTable();
	/**
	 * Built over the same StreamTable as sigData, so it sees whatever the load methods read into
	 * that table.
	 */
	private StoreHolder sigParser = new StoreHolder(sigData);

	/**
	 * Returns the source extent in signature units, or null when the chosen size is zero or
	 * negative in either dimension.
	 */
	private Size pickSourceSize( boolean onlyClipped, boolean onlyDisplayed, int signatureJsonFlags ){
		Size srcSize = null;

		// A flags value of 0 counts as "signature wanted"; computeLayout always passes 0, so it
		// always takes this branch.
		if( signatureJsonFlags == 0 || (signatureJsonFlags & ElementType.elt_signature.getValue()) != 0 )
		{
			PenDataView pdv = new PenDataView(sigData);
			// Displayed size falls back to the active size, then to the header size, when the
			// earlier lookup yields null.
			if (onlyDisplayed) {
				srcSize = pdv.getDisplayedSize();
				if (srcSize == null) {
					srcSize = pdv.getActiveSize();
					if (srcSize == null) {
						srcSize = pdv.getHeaderSize();
					}
				}
			} else if (onlyClipped) {
				srcSize = pdv.computeClippedSize();
			}
			else {
				srcSize = pdv.computeSampleSize();
			}
		}

		// Zero-sized sources are turned into null so that computeLayout returns null and
		// renderSignature reports bad dimensions.
		if( srcSize.width <=0 || srcSize.height <= 0 ){
			srcSize = null;
		}

		return srcSize;
	}

	/**
	 * In every branch of computeLayout, inkRect.width and inkRect.height hold the right and bottom
	 * edges of the ink area, not its extent.
	 */
	public class RenderLayout
	{
		public Size canvasSize = new Size();
		public Rectangle inkRect = new Rectangle();
		public float scaleX;
		public float scaleY;
	}

	/**
	 * A negative width means width and height are treated as a resolution: the canvas is sized to
	 * the ink. A positive width fixes the canvas and scales the ink to fit. Returns null when no
	 * source size exists or the derived ink rectangle falls outside the canvas.
	 */
	private RenderLayout computeLayout( int width, int height, float xPadding, float yPadding,
										float penRadiusMm, int flags )
	{
		RenderLayout layout = null;

		Size srcSize = pickSourceSize( (flags & RenderFlag.RenderClipped.getValue()) != 0,
				(flags & RenderFlag.RenderRelative.getValue()) != 0, 0);

		if( srcSize == null ){
			return layout;
		}

		layout = new RenderLayout();

		// The resolution branch skips the range check below, so its layout is returned as
		// computed.
		if( width < 0 )
		{
			width = -width;
			height = -height;

			if( xPadding < 0 )
			{
				// Negative padding is in millimetres and is added to the pen radius before
				// converting with width / 25.4; positive padding is added as pixels afterwards.
				layout.inkRect.x = (int) ((width / 25.4f) * (-xPadding + penRadiusMm));
				layout.inkRect.y = (int) ((height / 25.4f) * (-yPadding + penRadiusMm));
			}
			else
			{
				layout.inkRect.x = (int) ((width / 25.4f) * penRadiusMm + xPadding);
				layout.inkRect.y = (int) ((height / 25.4f) * penRadiusMm + yPadding);
			}

			// Source units are divided by 100 and by 25.4 here. For example, a resolution of 300
			// gives a scale of about 0.1181, so a source width of 5000 becomes 590 pixels.
			float scaleX = width / 100.0f / 25.4f;
			float scaleY = height / 100.0f / 25.4f;

			int w = (int) (scaleX * srcSize.width);
			int h = (int) (scaleY * srcSize.height);

			// Right and bottom edges, with padding on the left and top, so the canvas adds the
			// same margin twice.
			layout.inkRect.width = layout.inkRect.x + w;
			layout.inkRect.height = layout.inkRect.y + h;

			layout.canvasSize.width = w + layout.inkRect.x * 2;
			layout.canvasSize.height = h + layout.inkRect.y * 2;

			// Adds one to an odd width, e.g. 605 becomes 606, so the canvas width is always even
			// in this branch.
			layout.canvasSize.width += layout.canvasSize.width & 1;
			layout.scaleX = width;
			layout.scaleY = height;
		}
		else
		{
			layout.canvasSize.width = width;
			layout.canvasSize.height = height;

			// Negative padding is again in millimetres. The source, padding and pen diameter are
			// expressed in inches so that the scale comes out in pixels per inch.
			if( xPadding < 0 )
			{
				xPadding = -xPadding;
				yPadding = -yPadding;

				// Example: a 400x200 canvas, a 6000x2000 source, padding 2 and radius 0.5 give dx
				// = 63/25.4 ≈ 2.48 and dy = 23/25.4 ≈ 0.906, so the scales are about 161.3 and
				// 220.8.
				float dx = (srcSize.width / 100.0f + xPadding + 2.0f * penRadiusMm) / 25.4f;
				float dy = (srcSize.height / 100.0f + yPadding + 2.0f * penRadiusMm) / 25.4f;

				layout.scaleX = layout.canvasSize.width / dx;
				layout.scaleY = layout.canvasSize.height / dy;

				// Both axes take the smaller scale so the ink keeps its aspect ratio; in the
				// example above both become about 161.3, and offsetX = 2.5/25.4*161.3 ≈ 15.
				if( layout.scaleY > layout.scaleX )
				{
					layout.scaleY = layout.scaleX;
				}
				else
				{
					layout.scaleX = layout.scaleY;
				}

				float offsetX = (xPadding + penRadiusMm) / 25.4f * layout.scaleX;
				float offsetY = (yPadding + penRadiusMm) / 25.4f * layout.scaleY;

				layout.inkRect.x = (int) (offsetX);
				layout.inkRect.y = (int) (offsetY);
				layout.inkRect.width = layout.canvasSize.width - layout.inkRect.x;
				layout.inkRect.height = layout.canvasSize.height - layout.inkRect.y;
			}
			else
			{
				// Positive padding is in pixels and is removed from both sides before fitting;
				// zero padding uses the whole canvas.
				int renderWidthReduced = layout.canvasSize.width - (int) xPadding * 2;
				int renderHeightReduced = layout.canvasSize.height - (int) yPadding * 2;

				float dx =  (2.0f * penRadiusMm + srcSize.width  / 100.0f) / 25.4f;
				float dy =  (2.0f * penRadiusMm + srcSize.height / 100.0f) / 25.4f;

				layout.scaleX =  renderWidthReduced  / dx;
				layout.scaleY =  renderHeightReduced / dy;

				if( layout.scaleY > layout.scaleX )
				{
					layout.scaleY = layout.scaleX;
				}
				else
				{
					layout.scaleX = layout.scaleY;
				}

				// The scale is clamped to at least one pixel per inch, so a tiny canvas can yield
				// an ink rectangle wider than the canvas and fail the check below.
				if( layout.scaleX < 1.0f )
				{
					layout.scaleY = layout.scaleX = 1.0f;
				}

				float offsetX = penRadiusMm / 25.4f * layout.scaleX;
				float offsetY = penRadiusMm / 25.4f * layout.scaleY;

				layout.inkRect.x = (int) xPadding + (int) offsetX;
				layout.inkRect.y = (int) yPadding + (int) offsetY;
				layout.inkRect.width = layout.canvasSize.width - layout.inkRect.x;
				layout.inkRect.height = layout.canvasSize.height - layout.inkRect.y;
			}

			//Keep the canvas at least one pixel wide
			if( layout.canvasSize.width < 1 ){
				layout.canvasSize.width = 1;
			}

			//Keep the canvas at least one pixel high
			if( layout.canvasSize.height < 1 ){
				layout.canvasSize.height = 1;
			}

			// Rejects any layout whose left or top edge lies outside the canvas or whose right or
			// bottom edge lies before its start or beyond the canvas.
			if( layout.inkRect.x < 0 || layout.inkRect.x > layout.canvasSize.width ||
				layout.inkRect.y < 0 || layout.inkRect.y > layout.canvasSize.height ||
					layout.inkRect.width < layout.inkRect.x ||
					layout.inkRect.width > layout.canvasSize.width ||
					layout.inkRect.height < layout.inkRect.y ||
					layout.inkRect.height > layout.canvasSize.height ){
				layout = null;
			}
		}

		return layout;
	}

	/**
	 * type holds the value of the output flag that was served; data is set for binary output and
	 * base64 for Base64 output.
	 */
	public class RenderResult {
		public int type;
		public byte[] data;
		public String base64;
	}

	/**
	 * Output flags are tested in the order filename, binary, Base64. With RenderOutputPicture none
	 * match, so the result keeps type 0 and null data.
	 */
	private RenderResult encodeOutput( Bitmap canvas, int flags, Bitmap.CompressFormat format, String outputFilename ) throws IOException, DigestException {

		RenderResult result = new RenderResult();

		int [] rawBitmap = null;

		// With RenderEncodeData the pixels written come from rasterizeInk instead of directly from
		// the canvas bitmap.
		if( (flags & RenderFlag.RenderEncodeData.getValue()) != 0 ) {
			rawBitmap = rasterizeInk( canvas);
		}

		if( (flags & RenderFlag.RenderOutputFilename.getValue()) != 0 ) {
			result.type = RenderFlag.RenderOutputFilename.getValue();
			writeBitmapToFile( rawBitmap, canvas, format, outputFilename );

		} else if( (flags & RenderFlag.RenderOutputBinary.getValue()) != 0 ) {
			result.type = RenderFlag.RenderOutputBinary.getValue();

			byte[] data = encodeToBytes( rawBitmap, canvas, format );
			result.data = data;
		} else 	if( (flags & RenderFlag.RenderOutputBase64.getValue()) != 0 ){
			result.type = RenderFlag.RenderOutputBase64.getValue();
			byte[] data = encodeToBytes( rawBitmap, canvas, format );
			String base64 = Base64.encodeToString(data, Base64.DEFAULT);
			result.base64 = base64;
		}

		return result;
	}

	/**
	 * Loads the watermark asset and stretches it over the whole canvas, whatever its own size.
	 */
	private static void drawWatermark( Context context, Bitmap canvas ){

		AssetManager assetManager = context.getAssets();
		InputStream istr = null;
		try {
				istr = assetManager.open("watermark_image" + ".bmp");
			}
		catch (IOException e) {
				e.printStackTrace();
			}

		Bitmap watermark = BitmapFactory.decodeStream(istr);
		Canvas watermarkedCanvasDrawer = new Canvas(canvas);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		// An alpha of 220 out of 255 leaves the background slightly visible through the watermark.
		paint.setAlpha(220);
		watermarkedCanvasDrawer.drawBitmap(watermark,
			new Rect(0,0,watermark.getWidth(),watermark.getHeight()),
			new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint );
		watermark.recycle();
	}

	/**
	 * Renders the stored signature through an Exporter into the path builder and boundary builder;
	 * the resulting outline is read from boundaryBuilder afterwards.
	 */
	private void buildBoundary( RenderOptions renderOptions, PressurePathBuilder pb, BoundaryBuilder boundaryBuilder,
								float penRadiusMm, boolean updateInkStyle, boolean applySourceScale)
	{
		Exporter exporter = new Exporter(sigData);
		exporter.render(renderOptions, pb, boundaryBuilder, applySourceScale);
	}

	/**
	 * With rawData present, PNG goes through PngWriter and any other format through a new
	 * ARGB_8888 bitmap built from the ints. Both take their dimensions from orgBitmap, so rawData
	 * must hold width times height pixels.
	 */
	private void writeBitmap( int[] rawData, Bitmap orgBitmap, Bitmap.CompressFormat format,  OutputStream ostr ) throws IOException {

		if( rawData != null ) {
			if (Bitmap.CompressFormat.PNG.equals(format)) {
				PngWriter.writePng(rawData, orgBitmap.getWidth(), orgBitmap.getHeight(), ostr);
			}
			else {
				Bitmap customBitmap = Bitmap.createBitmap(rawData, orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				customBitmap.compress(format, 100, ostr);
			}
		}
		else {
			orgBitmap.compress(format, 100, ostr);
		}
	}

	/**
	 * Creates or truncates the named file and writes the image through writeBitmap.
	 */
	private void writeBitmapToFile( int [] rawData, Bitmap orgBitmap, Bitmap.CompressFormat format, String filename ) throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		writeBitmap(rawData,orgBitmap,format,fos);
		fos.flush();
		fos.close();
	}

	/**
	 * Bit values for element kinds; pickSourceSize reads only elt_signature.
	 */
	public enum ElementType
	{
		elt_signature(1),
		elt_eseal(2),
		elt_image(4);

		private int value;

		private ElementType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Every value is a distinct power of two, so flags combine with bitwise OR and are tested with
	 * AND.
	 */
	public enum RenderFlag
	{
		RenderOutputBinary(2048),
		RenderOutputFilename(4096),
		RenderOutputPicture(2097152),
		RenderOutputBase64(8192),

		RenderBackgroundTransparent(65536),
		RenderColor1BPP(131072),
		RenderColorRGB_256(262144),
		RenderColorARGB_8888(524288),

		RenderEncodeData(4194304),
		RenderWatermark(8388608),
		RenderClipped(16777216),
		RenderRelative(33554432);

		private int value;

		private RenderFlag(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Relative rendering requires both paddings to be zero. Otherwise a zero in either padding is
	 * accepted, and two non-zero paddings must share a sign, since computeLayout reads the sign of
	 * xPadding for both axes.
	 */
	private boolean isPaddingValid( float xPad, float yPad, int flags  ){
		if( (flags & RenderFlag.RenderRelative.getValue()) != 0 ){
			if (xPad != 0 || yPad != 0) {
				return false;
			}
		}
		else {
			if (xPad == 0 || yPad == 0) {
			} else {
				if ((xPad > 0) != (yPad > 0)) {
					return false;
				}
			}
		}
		return true;
	}

	//True when exactly one flag of the group is set
	private boolean hasSingleFlag( int flags, int flagGroupFilter ){
		int flagsFiltered = flags & flagGroupFilter;
		// -x & x isolates the lowest set bit. For Binary plus Base64, the group value is 10240 and
		// its lowest bit is 2048, so the mismatch reports more than one flag.
		int reduced = -flagsFiltered & flagsFiltered;
		if( reduced == 0 || reduced != flagsFiltered ){
			return false;
		}
		return true;
	}

	/**
	 * Exactly one output flag and exactly one colour flag must be set.
	 */
	private boolean areFlagsValid( int flags ){

		int mandatoryFlagMask0 = RenderFlag.RenderOutputFilename.getValue() |
				RenderFlag.RenderOutputBinary.getValue() | RenderFlag.RenderOutputPicture.getValue() |
				RenderFlag.RenderOutputBase64.getValue();

		int mandatoryFlagMask1 = RenderFlag.RenderColor1BPP.getValue() |
				RenderFlag.RenderColorARGB_8888.getValue() | RenderFlag.RenderColorRGB_256.getValue();

		if( !hasSingleFlag( flags, mandatoryFlagMask0 ) ){
			return false;
		}

		if( !hasSingleFlag( flags, mandatoryFlagMask1 ) ){
			return false;
		}

		// A watermark is allowed only together with RenderEncodeData.
		if( (flags & RenderFlag.RenderWatermark.getValue()) != 0 ) {
			if( (flags & RenderFlag.RenderEncodeData.getValue()) == 0 ){
				return false;
			}
		}

		return true;
	}

	private boolean signsMatch( int val1, int val2, int flags ){

		if( (flags & RenderFlag.RenderRelative.getValue()) != 0 ){
			if( val1 >= 0 ){
			}
			else if( val1 == val2 ){
			}
		}

		// Width and height must both be non-zero and of the same sign, which lets computeLayout
		// pick its branch from width alone.
		if( val1 == 0 || val2 == 0 || (val1 > 0) != (val2 > 0) ){
			return false;
		}
		return true;
	}

	//Output format must support the requested encoding options
	private boolean isEncodeAllowed( int flags, String mimeType ){

		// binarySearch on these one-element arrays matches only the exact, case-sensitive string.
		String [] mimeTypes = new String[]{ "image/jpeg" };
		String [] mimeTypesNonTransparent = new String[]{ "image/jpeg" };

		// Encoded data needs ARGB_8888 or RGB_256 colour and a type other than JPEG.
		if( (flags & RenderFlag.RenderEncodeData.getValue()) != 0 ) {
			int colorFlags = 0;
			colorFlags |= RenderFlag.RenderColorARGB_8888.getValue();
			colorFlags |= RenderFlag.RenderColorRGB_256.getValue();
			if( (flags & colorFlags) != 0) {
			} else {
				return false;
			}
			if( Arrays.binarySearch(mimeTypes, mimeType) >= 0 ){
				return false;
			}
		}

		// A transparent background is refused for JPEG.
		if( (flags & RenderFlag.RenderBackgroundTransparent.getValue()) != 0 ){
			if( Arrays.binarySearch(mimeTypesNonTransparent, mimeType) >= 0 )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Validation runs before any drawing, and each failure throws IllegalArgumentException. Layout
	 * failure throws PenDataException. The bitmap is recycled after encoding, so callers get only
	 * the encoded result.
	 */
	public RenderResult renderSignature(  Context context, String fileName, int width, int height, String mimetype,
										float penRadiusMm,
										int penColor, int backgroundColor, float xPadding, float yPadding,
										int flags ) throws IOException, DigestException, PenDataException {

		if( (flags & RenderFlag.RenderOutputFilename.getValue()) != 0){
			if(fileName == null || fileName.isEmpty() ){
				throw new java.lang.IllegalArgumentException("Output filename cannot be empty");
			}
		}

		if( !signsMatch(width, height, flags) ){
			throw new java.lang.IllegalArgumentException("Invalid dimensions");
		}

		//Option 0: JPG
		//Option 1: PNG
		Bitmap.CompressFormat compressFormat;
		if( mimetype == null || mimetype.isEmpty()){
			throw new java.lang.IllegalArgumentException("Invalid mimetype");
		}
		else if( "image/jpeg".equalsIgnoreCase(mimetype) ){
			// The mimetype is matched without regard to case here, while isEncodeAllowed matches
			// it exactly.
			compressFormat = Bitmap.CompressFormat.JPEG;
		}
		else if( "image/png".equalsIgnoreCase(mimetype)  ){
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			throw new java.lang.IllegalArgumentException("mimetype not supported");
		}

		if( penRadiusMm <= 0 ){
			throw new java.lang.IllegalArgumentException("Bad ink width");
		}

		if( !isPaddingValid( xPadding, yPadding, flags ) ){
			throw new java.lang.IllegalArgumentException("Bad padding");
		}

		if( !areFlagsValid( flags ) ){
			throw new java.lang.IllegalArgumentException("Bad flags");
		}

		if( !isEncodeAllowed( flags, mimetype ) ){
			throw new java.lang.IllegalArgumentException("Bad encoding options");
		}

		if( !hasSignature() ){
			throw new java.lang.IllegalArgumentException("No captured signature");
		}

		// Relative and clipped flags choose which source size the layout fits.
		RenderLayout layout = computeLayout(width, height, xPadding, yPadding, penRadiusMm, flags );
		if( layout == null ){
			throw new PenDataException("Bad dimensions");
		}

		PressurePathBuilder pb = new PressurePathBuilder();

		pb.setNormalizationConfig( 0, 1 );
		pb.setMovementThreshold( 2 );

		pb.setPropertyConfig( PathBuilder.PropertyName.Width, penRadiusMm * 0.5f, penRadiusMm, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Sigmoid, 1.0f, false );

		BoundaryBuilder boundaryBuilder = new BoundaryBuilder();

		Bitmap.Config rasterizedColorBitmap;
		// RGB_256 selects the 16-bit RGB_565 config; every other colour flag uses ARGB_8888.
		if( (flags & RenderFlag.RenderColorRGB_256.getValue()) != 0 ){
			rasterizedColorBitmap = Bitmap.Config.RGB_565;
		}
		else {
			rasterizedColorBitmap = Bitmap.Config.ARGB_8888;
		}
		Bitmap bitmap = Bitmap.createBitmap( layout.canvasSize.width, layout.canvasSize.height, rasterizedColorBitmap );

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		if( (flags & RenderFlag.RenderBackgroundTransparent.getValue()) != 0 ){
			paint.setColor(Color.TRANSPARENT);
		} else {
			paint.setColor(backgroundColor);
		}

		canvas.drawPaint(paint);

		// The watermark is drawn before the ink, so the ink lies on top of it.
		if( (flags & RenderFlag.RenderWatermark.getValue()) != 0 ){
			drawWatermark(context, bitmap );
		}

		RenderOptions renderOptions = new RenderOptions();

		// Relative rendering also counts as clipped, so it always preserves aspect ratio.
		boolean onlyDisplayed = (flags & RenderFlag.RenderRelative.getValue()) != 0;
		boolean onlyClipped = ((flags & RenderFlag.RenderClipped.getValue()) != 0) || onlyDisplayed;

		if (onlyDisplayed)
		{
			renderOptions.fitMode = RenderOptions.FitMode.scaled;
			renderOptions.percent = 100;
		}
		else
		{
			renderOptions.fitMode = RenderOptions.FitMode.fit_rect;
		}
		renderOptions.region = layout.inkRect;
		renderOptions.debugOutput = false;
		renderOptions.scaleFactor = penRadiusMm;
		renderOptions.rawDimensions = false;
		renderOptions.context = context;
		if( onlyClipped ){
			renderOptions.preserveAspect = true;
		}

		// The 1 and false arguments are passed as penRadiusMm and updateInkStyle; the radius
		// reaches the Exporter through renderOptions.scaleFactor.
		buildBoundary(renderOptions, pb, boundaryBuilder, 1, false, onlyDisplayed);

		paint.setColor(penColor);
		// Only the outline's interior is filled with the pen colour, using the same anti-aliased
		// fill paint as the background.
		canvas.drawPath(boundaryBuilder.getBoundary().createPath(), paint);

		// The 1BPP flag is handled by desaturating to grey in an ARGB_8888 copy, which replaces
		// bitmap from here on.
		boolean grayScale = ((flags & RenderFlag.RenderColor1BPP.getValue()) != 0 );
		if (grayScale) {
			bitmap = toGrayscale(bitmap);
		}
		RenderResult result = encodeOutput( bitmap, flags, compressFormat, fileName );
		bitmap.recycle();

		return result;
	}

	/**
	 * Collects the encoded image in memory and returns its bytes.
	 */
	private byte[] encodeToBytes( int[] rawData, Bitmap bitmap, Bitmap.CompressFormat format ) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeBitmap( rawData, bitmap, format, baos );
		return baos.toByteArray();
	}

	/**
	 * Clears all streams held in the shared table.
	 */
	public void reset(){
		if( sigData != null ) {
			sigData.clear();
		}
	}

	//Accepts hex text starting with 4653 or Base64 text
	public void loadSignatureText( String str ) throws ChecksumException{
		// A null string is ignored. The data is read into the current table without clearing it
		// first, unlike loadSignatureBytes.
		if( str != null ) {
			byte[] data;
			if( str.startsWith("4653") ) {
				data = ArchiveReader.decodeText(str);
			}
			else {
				data = Base64.decode(str, Base64.DEFAULT);
			}
			ArchiveReader.read(data, sigData);
		}
	}

	/**
	 * Clears the table first, so only the newly read streams remain.
	 */
	public void loadSignatureBytes( byte[] rawBytes ) throws ChecksumException{
		reset();
		ArchiveReader.read(rawBytes, sigData);
	}

	/**
	 * Either a driver stream or an x-position stream counts as a captured signature.
	 */
	public boolean hasSignature(){
		return sigData.hasStream(StreamId.StreamId_sd_Driver) ||
				sigData.hasStream(StreamId.StreamId_sd_XposData);
	}

	public byte[] exportData() throws DigestException{

		byte[] data;
		{
			ByteOutput p = new ByteOutput();
			sigData.writeArchive(p);
			// The archive bytes are collected as a list and copied one by one into a primitive
			// array.
			data = new byte[p.items.size()];
			for (int i = 0; i < data.length; ++i) {
				data[i] = p.items.get(i);
			}
		}

		return data;
	}

	/**
	 * Encodes the exported archive together with the bitmap and returns ARGB ints that writeBitmap
	 * writes instead of the bitmap's own pixels.
	 */
	private int [] rasterizeInk( Bitmap bitmap ) throws DigestException {
		byte[] data = exportData();
		int colorData[] = BitmapEncoder.encodeBitmap(bitmap, data);
		return colorData;
	}

	private static Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		ColorMatrix cm = new ColorMatrix();
		// Zero saturation maps each colour to its grey value.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);

		//thankfully we're just converting to black and white
		Bitmap bmpMonochrome = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setColorFilter(f);
		Canvas canvas = new Canvas(bmpMonochrome);
		canvas.drawBitmap(bmpMonochrome, 0, 0, paint);

		return bmpMonochrome;
	}

	/**
	 * Reads every sample with position, pressure, time, tilt and orientation channels and derives
	 * speed and acceleration from consecutive samples.
	 */
	public List<RawPoint> collectRawPoints()
	{
		List<RawPoint> rawPoints = new ArrayList<>();

		SampleCursor cursor = new SampleCursor( sigData );

		int pdChannels = PenDataTypes.Channel2.v_xpos.getMask() | PenDataTypes.Channel2.v_ypos.getMask() |
				PenDataTypes.Channel2.v_pres.getMask() | PenDataTypes.Channel2.v_time.getMask() |
				PenDataTypes.Channel2.v_tilt.getMask() | PenDataTypes.Channel2.v_orie.getMask();

		// indexOf returns -1 for a channel the data lacks; position is read without that check.
		cursor.open(PenDataTypes.SampleMode.s_all, pdChannels);

		int xIndx = cursor.indexOf(PenDataTypes.Channel2.v_xpos);
		int yIndx = cursor.indexOf(PenDataTypes.Channel2.v_ypos);
		int pressureIndx = cursor.indexOf(PenDataTypes.Channel2.v_pres);
		int timeIndx = cursor.indexOf(PenDataTypes.Channel2.v_time);
		int tiltIndx = cursor.indexOf(PenDataTypes.Channel2.v_tilt);
		int orientationIndx = cursor.indexOf(PenDataTypes.Channel2.v_orie);

		//Notes: radians = degrees * (Math.PI / 180); where Math.PI = 3.141592653589793
		final float scaleToRad = 57295.78f;

		int x = 0, y = 0, pressure = 0, time = 0;
		float speed = 0.0f, tilt = 0.0f, orientation = 0.0f, acceleration = 0.0f;
		int prevX = 0, prevY = 0, prevTime = 0;
		float prevSpeed = 0.0f;

		while (cursor.hasMore()) {
			x = cursor.valueAt(xIndx);
			y = cursor.valueAt(yIndx);
			// Missing channels read as zero. Tilt and orientation are divided by the scaleToRad
			// constant, so a raw value of 57295.78 becomes 1.0.
			pressure = pressureIndx != -1 ? cursor.valueAt(pressureIndx) : 0;
			time = timeIndx != -1 ? cursor.valueAt(timeIndx) : 0;
			tilt = tiltIndx != -1 ? cursor.valueAt(tiltIndx) / scaleToRad : 0.0f;
			orientation = orientationIndx != -1 ? cursor.valueAt(orientationIndx) / scaleToRad : 0.0f;
			// Orientation above pi is shifted down by 2 pi, so a value of 4.0 becomes about -2.28.
			if( orientation > Math.PI ){
				orientation -= 2 * Math.PI;
			}
			// For the first sample the previous position, time and speed are all zero.
			speed = RawPoint.getSpeed(prevX, prevY, x, y, prevTime, time);
			acceleration = RawPoint.getAcceleration(prevSpeed, speed, prevTime, time);
			rawPoints.add(new RawPoint(x, y, pressure, time, tilt, orientation, speed, acceleration));
			cursor.advance();
			// Previous values are updated only after the point is stored, so each point is
			// compared with the sample before it.
			prevSpeed = speed;
			prevTime = time;
			prevY = y;
			prevX = x;
		}

		return rawPoints;
	}

}
