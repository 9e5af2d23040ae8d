package com.alvilin.livevideo;

public final class R {

	public static final class styleable {
		/**
		 * Attributes that can be used with a AlphaTextView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_defaultColor com.alvilin.livevideo:defaultColor}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_defaultAlpha com.alvilin.livevideo:defaultAlpha}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_duration com.alvilin.livevideo:duration}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_focusAlpha com.alvilin.livevideo:focusAlpha}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_selectAlpha com.alvilin.livevideo:selectAlpha}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_focusColor com.alvilin.livevideo:focusColor}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #AlphaTextView_selectColor com.alvilin.livevideo:selectColor}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #AlphaTextView_defaultAlpha
		 * @see #AlphaTextView_defaultColor
		 * @see #AlphaTextView_duration
		 * @see #AlphaTextView_focusAlpha
		 * @see #AlphaTextView_focusColor
		 * @see #AlphaTextView_selectAlpha
		 * @see #AlphaTextView_selectColor
		 */
		public static final int[] AlphaTextView = { 0x7f010024, 0x7f010025,
				0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#defaultAlpha} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:defaultAlpha
		 */
		public static final int AlphaTextView_defaultAlpha = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#defaultColor} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:defaultColor
		 */
		public static final int AlphaTextView_defaultColor = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#duration} attribute's value can be
		 * found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:duration
		 */
		public static final int AlphaTextView_duration = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#focusAlpha} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:focusAlpha
		 */
		public static final int AlphaTextView_focusAlpha = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#focusColor} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:focusColor
		 */
		public static final int AlphaTextView_focusColor = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#selectAlpha} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:selectAlpha
		 */
		public static final int AlphaTextView_selectAlpha = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#selectColor} attribute's value can
		 * be found in the {@link #AlphaTextView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:selectColor
		 */
		public static final int AlphaTextView_selectColor = 6;
		/**
		 * Attributes that can be used with a ArrowView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #ArrowView_notifyPolicy com.alvilin.livevideo:notifyPolicy}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #ArrowView_notifyDelay com.alvilin.livevideo:notifyDelay}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #ArrowView_notifyDelay
		 * @see #ArrowView_notifyPolicy
		 */
		public static final int[] ArrowView = { 0x7f010022, 0x7f010023 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#notifyDelay} attribute's value can
		 * be found in the {@link #ArrowView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:notifyDelay
		 */
		public static final int ArrowView_notifyDelay = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#notifyPolicy} attribute's value can
		 * be found in the {@link #ArrowView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:notifyPolicy
		 */
		public static final int ArrowView_notifyPolicy = 0;
		/**
		 * Attributes that can be used with a CircleImageView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #CircleImageView_border_width com.alvilin.livevideo:border_width}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #CircleImageView_border_color com.alvilin.livevideo:border_color}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #CircleImageView_border_color
		 * @see #CircleImageView_border_width
		 */
		public static final int[] CircleImageView = { 0x7f010017, 0x7f010018 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#border_color} attribute's value can
		 * be found in the {@link #CircleImageView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:border_color
		 */
		public static final int CircleImageView_border_color = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#border_width} attribute's value can
		 * be found in the {@link #CircleImageView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:border_width
		 */
		public static final int CircleImageView_border_width = 0;
		/**
		 * Attributes that can be used with a ContentView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #ContentView_touch_mode com.alvilin.livevideo:touch_mode}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #ContentView_touch_mode
		 */
		public static final int[] ContentView = { 0x7f010003 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#touch_mode} attribute's value can
		 * be found in the {@link #ContentView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:touch_mode
		 */
		public static final int ContentView_touch_mode = 0;
		/**
		 * Attributes that can be used with a DividerLinearLayout.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #DividerLinearLayout_divider com.alvilin.livevideo:divider}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #DividerLinearLayout_divider_height com.alvilin.livevideo:divider_height}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #DividerLinearLayout_divider_width com.alvilin.livevideo:divider_width}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #DividerLinearLayout_draw_divider_start com.alvilin.livevideo:draw_divider_start}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #DividerLinearLayout_draw_divider_end com.alvilin.livevideo:draw_divider_end}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #DividerLinearLayout_divider
		 * @see #DividerLinearLayout_divider_height
		 * @see #DividerLinearLayout_divider_width
		 * @see #DividerLinearLayout_draw_divider_end
		 * @see #DividerLinearLayout_draw_divider_start
		 */
		public static final int[] DividerLinearLayout = { 0x7f01001d,
				0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#divider} attribute's value can be
		 * found in the {@link #DividerLinearLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:divider
		 */
		public static final int DividerLinearLayout_divider = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#divider_height} attribute's value
		 * can be found in the {@link #DividerLinearLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:divider_height
		 */
		public static final int DividerLinearLayout_divider_height = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#divider_width} attribute's value can
		 * be found in the {@link #DividerLinearLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:divider_width
		 */
		public static final int DividerLinearLayout_divider_width = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#draw_divider_end} attribute's value
		 * can be found in the {@link #DividerLinearLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:draw_divider_end
		 */
		public static final int DividerLinearLayout_draw_divider_end = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#draw_divider_start} attribute's
		 * value can be found in the {@link #DividerLinearLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:draw_divider_start
		 */
		public static final int DividerLinearLayout_draw_divider_start = 3;
		/**
		 * Attributes that can be used with a HighlightInfoLayout.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HighlightInfoLayout_titleColor com.alvilin.livevideo:titleColor}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HighlightInfoLayout_textSize com.alvilin.livevideo:textSize}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HighlightInfoLayout_highlightColor com.alvilin.livevideo:highlightColor}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HighlightInfoLayout_spacing com.alvilin.livevideo:spacing}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HighlightInfoLayout_isSingleLine com.alvilin.livevideo:isSingleLine}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #HighlightInfoLayout_highlightColor
		 * @see #HighlightInfoLayout_isSingleLine
		 * @see #HighlightInfoLayout_spacing
		 * @see #HighlightInfoLayout_textSize
		 * @see #HighlightInfoLayout_titleColor
		 */
		public static final int[] HighlightInfoLayout = { 0x7f01002b,
				0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#highlightColor} attribute's value
		 * can be found in the {@link #HighlightInfoLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:highlightColor
		 */
		public static final int HighlightInfoLayout_highlightColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#isSingleLine} attribute's value can
		 * be found in the {@link #HighlightInfoLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:isSingleLine
		 */
		public static final int HighlightInfoLayout_isSingleLine = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#spacing} attribute's value can be
		 * found in the {@link #HighlightInfoLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:spacing
		 */
		public static final int HighlightInfoLayout_spacing = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#textSize} attribute's value can be
		 * found in the {@link #HighlightInfoLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:textSize
		 */
		public static final int HighlightInfoLayout_textSize = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#titleColor} attribute's value can
		 * be found in the {@link #HighlightInfoLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:titleColor
		 */
		public static final int HighlightInfoLayout_titleColor = 0;
		/**
		 * Attributes that can be used with a HorizontalListView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalListView_android_divider android:divider}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalListView_dividerWidth com.alvilin.livevideo:dividerWidth}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #HorizontalListView_android_divider
		 * @see #HorizontalListView_android_fadingEdgeLength
		 * @see #HorizontalListView_android_requiresFadingEdge
		 * @see #HorizontalListView_dividerWidth
		 */
		public static final int[] HorizontalListView = { 0x010100e0, 0x01010129,
				0x010103a5, 0x7f01000f };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#divider} attribute's value can be
		 * found in the {@link #HorizontalListView} array.
		 * 
		 * @attr name
		 *       android:divider
		 */
		public static final int HorizontalListView_android_divider = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#fadingEdgeLength} attribute's value
		 * can be found in the {@link #HorizontalListView} array.
		 * 
		 * @attr name
		 *       android:fadingEdgeLength
		 */
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#requiresFadingEdge} attribute's
		 * value can be found in the {@link #HorizontalListView} array.
		 * 
		 * @attr name
		 *       android:requiresFadingEdge
		 */
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#dividerWidth} attribute's value can
		 * be found in the {@link #HorizontalListView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:dividerWidth
		 */
		public static final int HorizontalListView_dividerWidth = 3;
		/**
		 * Attributes that can be used with a HorizontalScrollView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_android_fadingEdgeLength android:fadingEdgeLength}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_android_divider android:divider}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_android_requiresFadingEdge android:requiresFadingEdge}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_dividerW com.alvilin.livevideo:dividerW}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_spaceLeft com.alvilin.livevideo:spaceLeft}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_spaceRight com.alvilin.livevideo:spaceRight}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_spaceScrollLeft com.alvilin.livevideo:spaceScrollLeft}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_spaceScrollRight com.alvilin.livevideo:spaceScrollRight}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_frameLength com.alvilin.livevideo:frameLength}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #HorizontalScrollView_selectRectColor com.alvilin.livevideo:selectRectColor}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #HorizontalScrollView_android_divider
		 * @see #HorizontalScrollView_android_fadingEdgeLength
		 * @see #HorizontalScrollView_android_requiresFadingEdge
		 * @see #HorizontalScrollView_dividerW
		 * @see #HorizontalScrollView_frameLength
		 * @see #HorizontalScrollView_selectRectColor
		 * @see #HorizontalScrollView_spaceLeft
		 * @see #HorizontalScrollView_spaceRight
		 * @see #HorizontalScrollView_spaceScrollLeft
		 * @see #HorizontalScrollView_spaceScrollRight
		 */
		public static final int[] HorizontalScrollView = { 0x010100e0,
				0x01010129, 0x010103a5, 0x7f010010, 0x7f010011, 0x7f010012,
				0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#divider} attribute's value can be
		 * found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       android:divider
		 */
		public static final int HorizontalScrollView_android_divider = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#fadingEdgeLength} attribute's value
		 * can be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       android:fadingEdgeLength
		 */
		public static final int HorizontalScrollView_android_fadingEdgeLength = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#requiresFadingEdge} attribute's
		 * value can be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       android:requiresFadingEdge
		 */
		public static final int HorizontalScrollView_android_requiresFadingEdge = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#dividerW} attribute's value can be
		 * found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:dividerW
		 */
		public static final int HorizontalScrollView_dividerW = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#frameLength} attribute's value can
		 * be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:frameLength
		 */
		public static final int HorizontalScrollView_frameLength = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#selectRectColor} attribute's value
		 * can be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:selectRectColor
		 */
		public static final int HorizontalScrollView_selectRectColor = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#spaceLeft} attribute's value can be
		 * found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:spaceLeft
		 */
		public static final int HorizontalScrollView_spaceLeft = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#spaceRight} attribute's value can
		 * be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:spaceRight
		 */
		public static final int HorizontalScrollView_spaceRight = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#spaceScrollLeft} attribute's
		 * value can be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:spaceScrollLeft
		 */
		public static final int HorizontalScrollView_spaceScrollLeft = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#spaceScrollRight} attribute's value
		 * can be found in the {@link #HorizontalScrollView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:spaceScrollRight
		 */
		public static final int HorizontalScrollView_spaceScrollRight = 7;
		/**
		 * Attributes that can be used with a LayoutParamsConfig.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #LayoutParamsConfig_scale_style com.alvilin.livevideo:scale_style}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #LayoutParamsConfig_scale_style
		 */
		public static final int[] LayoutParamsConfig = { 0x7f01001c };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#scale_style} attribute's value can
		 * be found in the {@link #LayoutParamsConfig} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:scale_style
		 */
		public static final int LayoutParamsConfig_scale_style = 0;
		/**
		 * Attributes that can be used with a MultiValueText.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #MultiValueText_editable com.alvilin.livevideo:editable}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #MultiValueText_pressed_left com.alvilin.livevideo:pressed_left}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #MultiValueText_pressed_right com.alvilin.livevideo:pressed_right}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #MultiValueText_single_value com.alvilin.livevideo:single_value}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #MultiValueText_editable
		 * @see #MultiValueText_pressed_left
		 * @see #MultiValueText_pressed_right
		 * @see #MultiValueText_single_value
		 */
		public static final int[] MultiValueText = { 0x7f01000b, 0x7f01000c,
				0x7f01000d, 0x7f01000e };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#editable} attribute's value can be
		 * found in the {@link #MultiValueText} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:editable
		 */
		public static final int MultiValueText_editable = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#pressed_left} attribute's value can
		 * be found in the {@link #MultiValueText} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:pressed_left
		 */
		public static final int MultiValueText_pressed_left = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#pressed_right} attribute's value
		 * can be found in the {@link #MultiValueText} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:pressed_right
		 */
		public static final int MultiValueText_pressed_right = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#single_value} attribute's value can
		 * be found in the {@link #MultiValueText} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:single_value
		 */
		public static final int MultiValueText_single_value = 3;
		/**
		 * Attributes that can be used with a PagedGrid.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PagedGrid_category com.alvilin.livevideo:category}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PagedGrid_needPaging com.alvilin.livevideo:needPaging}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PagedGrid_rowCount com.alvilin.livevideo:rowCount}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #PagedGrid_colCount com.alvilin.livevideo:colCount}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #PagedGrid_category
		 * @see #PagedGrid_colCount
		 * @see #PagedGrid_needPaging
		 * @see #PagedGrid_rowCount
		 */
		public static final int[] PagedGrid = { 0x7f010002, 0x7f010008,
				0x7f010009, 0x7f01000a };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#category} attribute's value can be
		 * found in the {@link #PagedGrid} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:category
		 */
		public static final int PagedGrid_category = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#colCount} attribute's value can be
		 * found in the {@link #PagedGrid} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:colCount
		 */
		public static final int PagedGrid_colCount = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#needPaging} attribute's value can
		 * be found in the {@link #PagedGrid} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:needPaging
		 */
		public static final int PagedGrid_needPaging = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#rowCount} attribute's value can be
		 * found in the {@link #PagedGrid} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:rowCount
		 */
		public static final int PagedGrid_rowCount = 2;
		/**
		 * Attributes that can be used with a RoundedImageView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RoundedImageView_radius_x com.alvilin.livevideo:radius_x}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #RoundedImageView_radius_y com.alvilin.livevideo:radius_y}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #RoundedImageView_radius_x
		 * @see #RoundedImageView_radius_y
		 */
		public static final int[] RoundedImageView = { 0x7f010019, 0x7f01001a };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#radius_x} attribute's value can be
		 * found in the {@link #RoundedImageView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:radius_x
		 */
		public static final int RoundedImageView_radius_x = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#radius_y} attribute's value can be
		 * found in the {@link #RoundedImageView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:radius_y
		 */
		public static final int RoundedImageView_radius_y = 1;
		/**
		 * Attributes that can be used with a SmoothFocusLayout.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SmoothFocusLayout_focusLayer com.alvilin.livevideo:focusLayer}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SmoothFocusLayout_animLoopDelay com.alvilin.livevideo:animLoopDelay}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SmoothFocusLayout_animLoopCount com.alvilin.livevideo:animLoopCount}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SmoothFocusLayout_focusDrawable com.alvilin.livevideo:focusDrawable}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #SmoothFocusLayout_selectDrawable com.alvilin.livevideo:selectDrawable}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #SmoothFocusLayout_animLoopCount
		 * @see #SmoothFocusLayout_animLoopDelay
		 * @see #SmoothFocusLayout_focusDrawable
		 * @see #SmoothFocusLayout_focusLayer
		 * @see #SmoothFocusLayout_selectDrawable
		 */
		public static final int[] SmoothFocusLayout = { 0x7f010000, 0x7f010004,
				0x7f010005, 0x7f010006, 0x7f010007 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#animLoopCount} attribute's value
		 * can be found in the {@link #SmoothFocusLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:animLoopCount
		 */
		public static final int SmoothFocusLayout_animLoopCount = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#animLoopDelay} attribute's value
		 * can be found in the {@link #SmoothFocusLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:animLoopDelay
		 */
		public static final int SmoothFocusLayout_animLoopDelay = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#focusDrawable} attribute's value
		 * can be found in the {@link #SmoothFocusLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:focusDrawable
		 */
		public static final int SmoothFocusLayout_focusDrawable = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#focusLayer} attribute's value can
		 * be found in the {@link #SmoothFocusLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:focusLayer
		 */
		public static final int SmoothFocusLayout_focusLayer = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#selectDrawable} attribute's value
		 * can be found in the {@link #SmoothFocusLayout} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:selectDrawable
		 */
		public static final int SmoothFocusLayout_selectDrawable = 4;
		/**
		 * Attributes that can be used with a VerticalListView.
		 * <p>
		 * Includes the following attributes:
		 * <p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #VerticalListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #VerticalListView_android_divider android:divider}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #VerticalListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td><code>{@link #VerticalListView_vdivider com.alvilin.livevideo:vdivider}</code></td>
		 * <td></td>
		 * </tr>
		 * </table>
		 * 
		 * @see #VerticalListView_android_divider
		 * @see #VerticalListView_android_fadingEdgeLength
		 * @see #VerticalListView_android_requiresFadingEdge
		 * @see #VerticalListView_vdivider
		 */
		public static final int[] VerticalListView = { 0x010100e0, 0x01010129,
				0x010103a5, 0x7f01001b };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#divider} attribute's value can be
		 * found in the {@link #VerticalListView} array.
		 * 
		 * @attr name
		 *       android:divider
		 */
		public static final int VerticalListView_android_divider = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#fadingEdgeLength} attribute's value
		 * can be found in the {@link #VerticalListView} array.
		 * 
		 * @attr name
		 *       android:fadingEdgeLength
		 */
		public static final int VerticalListView_android_fadingEdgeLength = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link android.R.attr#requiresFadingEdge} attribute's
		 * value can be found in the {@link #VerticalListView} array.
		 * 
		 * @attr name
		 *       android:requiresFadingEdge
		 */
		public static final int VerticalListView_android_requiresFadingEdge = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.alvilin.livevideo.R.attr#vdivider} attribute's value can be
		 * found in the {@link #VerticalListView} array.
		 * 
		 * @attr name
		 *       com.alvilin.livevideo:vdivider
		 */
		public static final int VerticalListView_vdivider = 3;
	};
	public static final class style {
		public static final int AppBaseTheme=0x7f0c0000;
		public static final int AppTheme=0x7f0c0001;
		public static final int ItemChild=0x7f0c0002;
		public static final int ItemChild2=0x7f0c0003;
		public static final int ItemImage=0x7f0c0004;
		public static final int ItemText=0x7f0c0005;
		public static final int ShadowText=0x7f0c0006;
		public static final int bottom_button_loading=0x7f0c0009;
		public static final int choice_top_bar=0x7f0c0015;
		public static final int fault_check_item=0x7f0c0016;
		public static final int input_keyboard_item=0x7f0c0018;
		public static final int input_keyboard_text_item=0x7f0c0019;
		public static final int mf_empty_icon=0x7f0c001c;
		public static final int mf_empty_tag=0x7f0c001b;
		public static final int mf_empty_text=0x7f0c001d;
		public static final int shadow_text=0x7f0c001a;
		public static final int date_time_text=0x7f0c001e;
		public static final int program_info_artist=0x7f0c0021;
		public static final int program_info_artist_text=0x7f0c0022;
		public static final int program_info_button=0x7f0c0024;
		public static final int program_info_text_major=0x7f0c0020;
		public static final int program_info_text_rating=0x7f0c0023;
		public static final int program_info_title=0x7f0c001f;
		public static final int program_button=0x7f0c0008;
		public static final int program_episode=0x7f0c000a;
		public static final int program_fetcher_title=0x7f0c000e;
		public static final int common_top_view=0x7f0c000c;
		public static final int section_program_episode=0x7f0c000b;
		public static final int program_title_small=0x7f0c000d;
		public static final int program_list_left_button=0x7f0c0007;
		public static final int Event=0x7f0c0029;
		public static final int EventChannelFlag=0x7f0c002a;
		public static final int EventChannelText=0x7f0c002b;
		public static final int EventEitBar=0x7f0c002d;
		public static final int EventEitText=0x7f0c002c;
		public static final int ChannelTitle=0x7f0c002e;
		public static final int ChannelLoading=0x7f0c002f;
		public static final int search_text_item=0x7f0c0017;
		public static final int screen_proportion=0x7f0c0030;
		public static final int tips_view=0x7f0c0031;
		public static final int EventNotifyText=0x7f0c0032;
		public static final int Tips=0x7f0c0034;
		public static final int ChannelTitleNum=0x7f0c0033;
		public static final int ChannelTitleName=0x7f0c0035;
		public static final int TranslucentNoTitle=0x7f0c0036;
		public static final int MetroStyleProgressBar=0x7f0c0037;
		public static final int themeactivity=0x7f0c0038;
		public static final int ticket_anim = 0x7f0c0025;
		public static final int tv_recommend_lable1 = 0x7f0c0026;
		public static final int tv_recommend_lable2 = 0x7f0c0027;
		public static final int tv_recommend_lable3 = 0x7f0c0028;
		public static final int AnimationActivity = 0x7f0c0014;
		public static final int TextAppearance = 0x7f0c0012;
		public static final int TextAppearance_Small = 0x7f0c0013;
		public static final int AnimationBottom = 0x7f0c000f;
		public static final int AnimationBottomOnlyExit = 0x7f0c0010;
		public static final int AnimationTop = 0x7f0c0011;
	};
	
	public static final class string {
		public static final int UMIgnore=0x7f0b01f6;
		public static final int UMAppUpdate = 0x7f0b01f4;
		public static final int UMBreak_Network=0x7f0b01ec;
		public static final int UMDialog_InstallAPK=0x7f0b01f8;
		public static final int UMGprsCondition=0x7f0b01f2;
		public static final int UMNewVersion=0x7f0b01ee;
		public static final int UMNotNow=0x7f0b01f5;
		public static final int UMTargetSize=0x7f0b01f1;
		public static final int UMToast_IsUpdating=0x7f0b01f7;
		public static final int UMUpdateContent=0x7f0b01ef;
		public static final int UMUpdateNow=0x7f0b01f3;
		public static final int UMUpdateSize=0x7f0b01f0;
		public static final int UMUpdateCheck=0x7f0b01f9;
		public static final int UMUpdateTitle=0x7f0b01ed;
		
		public static final int aboutus_contact_us = 0x7f0b0018;
		public static final int aboutus_do_not_need_upgrade = 0x7f0b001a;
		public static final int aboutus_downloading = 0x7f0b001d;
		public static final int aboutus_install_now = 0x7f0b001e;
		public static final int aboutus_upgrade_now = 0x7f0b001c;
		public static final int aboutus_upgrade_title = 0x7f0b001b;
		public static final int aboutus_version_upgrade = 0x7f0b0019;
		public static final int aboutup_version_info = 0x7f0b001f;
		
		public static final int account_already_binded = 0x7f0b009b;
		public static final int add_fav = 0x7f0b004d;
		public static final int add_zhuiju = 0x7f0b004f;
		public static final int added_fav = 0x7f0b004e;
		public static final int added_zhuiju = 0x7f0b0050;
		public static final int allow_push_msg_setting = 0x7f0b00ee;
		public static final int already_first = 0x7f0b00ac;
		public static final int already_last = 0x7f0b00ad;
		public static final int app_name = 0x7f0b0021;
		public static final int area = 0x7f0b0043;
		public static final int area_unknow = 0x7f0b0048;
		public static final int artist_program = 0x7f0b0182;
		public static final int artist_program_empty_result = 0x7f0b0184;
		public static final int artist_program_load_failure = 0x7f0b0183;
		public static final int ask_do_skip = 0x7f0b00db;
		public static final int author_unknow = 0x7f0b004a;
		public static final int bind_account = 0x7f0b0092;
		public static final int bind_weixin = 0x7f0b014f;
		public static final int bottom_back = 0x7f0b003e;
		public static final int button_ok = 0x7f0b0175;
		public static final int button_cancel = 0x7f0b0176;
		public static final int cached = 0x7f0b0025;
		public static final int caching_setting = 0x7f0b00eb;
		public static final int category_choice = 0x7f0b0027;
		public static final int category_search = 0x7f0b0026;
		public static final int category_text_auto_fill_2 = 0x7f0b002c;
		public static final int category_text_auto_fill_3 = 0x7f0b002d;
		public static final int category_total_video = 0x7f0b0028;
		public static final int chase_drama_has_update = 0x7f0b00da;
		public static final int check_bind_status = 0x7f0b0098;
		public static final int check_item_net_checking = 0x7f0b0102;
		public static final int check_item_net_fail = 0x7f0b0103;
		public static final int check_item_net_nomal = 0x7f0b0101;
		public static final int check_item_network_speed_checking = 0x7f0b0107;
		public static final int check_item_network_speed_nomal = 0x7f0b0108;
		public static final int check_item_router_checking = 0x7f0b00ff;
		public static final int check_item_router_fail = 0x7f0b0100;
		public static final int check_item_router_normal = 0x7f0b00fe;
		public static final int check_item_service_checking = 0x7f0b0104;
		public static final int check_item_service_fail = 0x7f0b0105;
		public static final int check_item_service_nomal = 0x7f0b0106;
		public static final int check_readed = 0x7f0b0143;
		public static final int choicetip = 0x7f0b002b;
		public static final int computer_login_url = 0x7f0b0095;
		public static final int connecting = 0x7f0b01a7;
		public static final int countdown = 0x7f0b01a8;
		public static final int current_list_empty = 0x7f0b01b8;
		public static final int current_list_loading = 0x7f0b01b9;
		public static final int current_list_unique = 0x7f0b01ba;
		public static final int del_msg = 0x7f0b01ca;
		public static final int del_title = 0x7f0b01c9;
		public static final int auto = 0x7f0b00b3;
		public static final int full = 0x7f0b00b4;
		public static final int original = 0x7f0b00b5;
		public static final int decoder = 0x7f0b01b0;
		public static final int decoding_switch_tips_tv = 0x7f0b01d5;
		public static final int decoding_switch_tips_video = 0x7f0b00e3;
		public static final int definition = 0x7f0b01ab;
		public static final int definition_4k = 0x7f0b00f6;
		public static final int definition_blue_ray = 0x7f0b00f5;
		public static final int definition_high = 0x7f0b00f3;
		public static final int definition_standard = 0x7f0b00f2;
		public static final int definition_super = 0x7f0b00f4;
		public static final int disk_shortage = 0x7f0b00e2;
		public static final int download_progress = 0x7f0b0007;
		public static final int ecdemic_channel_program = 0x7f0b01d9;
		public static final int episodes = 0x7f0b005c;
		public static final int episodes_range = 0x7f0b0061;
		public static final int episodes_descending = 0x7f0b0060;
		public static final int episodes_sequence = 0x7f0b005f;
		public static final int episodes_full = 0x7f0b005d;
		public static final int event_flag_hd = 0x7f0b019f;
		public static final int event_flag_sd = 0x7f0b019e;
		public static final int event_notify_2 = 0x7f0b019c;
		public static final int exit_prompt = 0x7f0b0002;
		public static final int fastforward = 0x7f0b00b1;
		public static final int fav = 0x7f0b01af;
		public static final int finish_bind_account = 0x7f0b0099;
		public static final int hello = 0x7f0b0020;
		public static final int hotlist_size = 0x7f0b0142;
		public static final int hotlist_title = 0x7f0b0141;
		public static final int input_pincode = 0x7f0b0096;
		public static final int invalid_dialog_tips = 0x7f0b0174;
		public static final int invalid_dialog_title = 0x7f0b0173;
		public static final int invalidate_timer = 0x7f0b009d;
		public static final int key_ = 0x7f0b00d8;
		public static final int keycode_0 = 0x7f0b0091;
		public static final int keycode_A = 0x7f0b006e;
		public static final int keycode_B = 0x7f0b006f;
		public static final int keycode_C = 0x7f0b0070;
		public static final int keycode_D = 0x7f0b0071;
		public static final int keycode_E = 0x7f0b0072;
		public static final int keycode_F = 0x7f0b0073;
		public static final int keycode_G = 0x7f0b0074;
		public static final int keycode_H = 0x7f0b0075;
		public static final int keycode_I = 0x7f0b0076;
		public static final int keycode_J = 0x7f0b0077;
		public static final int keycode_K = 0x7f0b0078;
		public static final int keycode_L = 0x7f0b0079;
		public static final int keycode_M = 0x7f0b007a;
		public static final int keycode_N = 0x7f0b007b;
		public static final int keycode_5 = 0x7f0b008c;
		public static final int keycode_6 = 0x7f0b008d;
		public static final int keycode_7 = 0x7f0b008e;
		public static final int keycode_8 = 0x7f0b008f;
		public static final int keycode_9 = 0x7f0b0090;
		public static final int keycode_O = 0x7f0b007c;
		public static final int keycode_P = 0x7f0b007d;
		public static final int keycode_Q = 0x7f0b007e;
		public static final int keycode_R = 0x7f0b007f;
		public static final int keycode_S = 0x7f0b0080;
		public static final int keycode_T = 0x7f0b0081;
		public static final int keycode_U = 0x7f0b0082;
		public static final int keycode_V = 0x7f0b0083;
		public static final int keycode_W = 0x7f0b0084;
		public static final int keycode_X = 0x7f0b0085;
		public static final int keycode_Y = 0x7f0b0086;
		public static final int keycode_Z = 0x7f0b0087;
		public static final int keycode_1 = 0x7f0b0088;
		public static final int keycode_2 = 0x7f0b0089;
		public static final int keycode_3 = 0x7f0b008a;
		public static final int keycode_4 = 0x7f0b008b;
		public static final int kite = 0x7f0b00de;
		public static final int line = 0x7f0b00df;
		public static final int line_ = 0x7f0b00d9;
		public static final int live_video_settings = 0x7f0b00e5;
		public static final int left_right_key_settings = 0x7f0b00e6;
		public static final int live_tv_settings = 0x7f0b00e4;
		public static final int loading_failed = 0x7f0b0001;
		public static final int loading_prompt = 0x7f0b0000;
		public static final int loading_video = 0x7f0b00a4;
		public static final int logcat_cancel_record = 0x7f0b012d;
		public static final int logcat_disk_shortage = 0x7f0b012e;
		public static final int logcat_file_upload_fail = 0x7f0b0130;
		public static final int logcat_file_upload_finish = 0x7f0b012f;
		public static final int logcat_file_upload_finish_tips = 0x7f0b0131;
		public static final int logcat_recording = 0x7f0b012a;
		public static final int logcat_save = 0x7f0b0128;
		public static final int logcat_steps = 0x7f0b0127;
		public static final int logcat_title = 0x7f0b0125;
		public static final int logcat_title_1 = 0x7f0b0126;
		public static final int logcat_upload = 0x7f0b0129;
		public static final int logcat_upload_begin = 0x7f0b012c;
		public static final int logcat_uploading = 0x7f0b012b;
		public static final int manual_sync = 0x7f0b01cf;
		public static final int manual_sync_success = 0x7f0b01d1;
		public static final int menu_loading_episode = 0x7f0b00d6;
		public static final int menu_loading_episode_failed = 0x7f0b00d7;
		public static final int mobile_notice_info = 0x7f0b0016;
		public static final int mobile_notice_ok_button = 0x7f0b0017;
		public static final int mobile_notice_title = 0x7f0b0015;
		public static final int music_action_like = 0x7f0b0190;
		public static final int music_load_info = 0x7f0b0191;
		public static final int music_not_faved = 0x7f0b0192;
		public static final int music_title = 0x7f0b018f;
		public static final int naviage_children = 0x7f0b0037;
		public static final int navigate_cartoon = 0x7f0b0036;
		public static final int navigate_chase_drama = 0x7f0b0034;
		public static final int navigate_contact_us = 0x7f0b003c;
		public static final int navigate_favorite = 0x7f0b0033;
		public static final int navigate_history = 0x7f0b0038;
		public static final int navigate_livetv = 0x7f0b0039;
		public static final int navigate_movie = 0x7f0b0030;
		public static final int navigate_music = 0x7f0b0032;
		public static final int navigate_search = 0x7f0b003b;
		public static final int navigate_soapdrama = 0x7f0b002f;
		public static final int navigate_sport = 0x7f0b0031;
		public static final int navigate_tv_recommend = 0x7f0b003a;
		public static final int navigate_variety = 0x7f0b0035;
		public static final int navigate_weixin_share = 0x7f0b003d;
		public static final int networ_check_title = 0x7f0b00fa;
		public static final int network_check_complete_fail = 0x7f0b00fd;
		public static final int network_check_complete_normal = 0x7f0b00fc;
		public static final int network_checking = 0x7f0b00fb;
		public static final int network_weakness_prompt = 0x7f0b00c3;
		public static final int network_weakness_prompt_change_source = 0x7f0b00c4;
		public static final int network_weakness_prompt_no_decode = 0x7f0b00c5;
		public static final int newest_featured = 0x7f0b0052;
		public static final int no_prompt = 0x7f0b002e;
		public static final int no_provider = 0x7f0b0055;
		public static final int not_content_accord = 0x7f0b0066;
		public static final int notice_tip = 0x7f0b00e0;
		public static final int notify_info_history_description = 0x7f0b0014;
		public static final int notify_info_history_title = 0x7f0b0013;
		public static final int notify_info_tv_description = 0x7f0b0010;
		public static final int notify_info_tv_title = 0x7f0b000f;
		public static final int notify_info_vod_description = 0x7f0b0012;
		public static final int notify_info_vod_title = 0x7f0b0011;
		public static final int network_disconnect_1 = 0x7f0b000d;
		public static final int network_disconnect_2 = 0x7f0b000e;
		public static final int empty_result = 0x7f0b0065;
		public static final int end_live_tv = 0x7f0b01dc;
		public static final int episodes_index = 0x7f0b009f;
		public static final int episodes_title = 0x7f0b00a1;
		public static final int episodes_now_playing = 0x7f0b00a0;
		public static final int exit_tv = 0x7f0b01a9;
		public static final int fav_add_failed = 0x7f0b01bd;
		public static final int fav_add_success = 0x7f0b01bc;
		public static final int fav_del_failed = 0x7f0b01bf;
		public static final int fav_del_success = 0x7f0b01be;
		public static final int fav_title = 0x7f0b01bb;
		public static final int channel_list_url = 0x7f0b0198;
		public static final int channel_list_title = 0x7f0b019a;
		public static final int custom_channel = 0x7f0b0094;
		public static final int custom_source = 0x7f0b01b3;
		public static final int autoboot = 0x7f0b01b1;
		public static final int clear_all = 0x7f0b01ce;
		public static final int only_one_source = 0x7f0b01c6;
		public static final int import_channel = 0x7f0b01cc;
		public static final int import_channel_failed = 0x7f0b01cd;
		public static final int invalid_source = 0x7f0b01c7;
		public static final int online_custom = 0x7f0b01b4;
		public static final int do_autoboot = 0x7f0b01b6;
		public static final int dont_autoboot = 0x7f0b01b7;
		public static final int format_time = 0x7f0b0003;
		public static final int format_only_data = 0x7f0b0005;
		public static final int getting_pincode = 0x7f0b0097;
		public static final int loading_program = 0x7f0b0056;
		public static final int loading_program_failed = 0x7f0b0057;
		public static final int manual_sync_already_newest = 0x7f0b01d3;
		public static final int manual_sync_fail = 0x7f0b01d2;
		public static final int mf_all = 0x7f0b0111;
		public static final int mf_chase_drama = 0x7f0b0114;
		public static final int mf_empty_hint = 0x7f0b0110;
		public static final int mf_history = 0x7f0b0112;
		public static final int mf_fav = 0x7f0b0113;
		public static final int mf_notice_itemclick = 0x7f0b010e;
		public static final int mf_notice_longclick = 0x7f0b010d;
		public static final int mf_notice_menu = 0x7f0b010b;
		public static final int mf_notice_ok = 0x7f0b010c;
		public static final int mf_play_history = 0x7f0b010f;
		public static final int mf_title = 0x7f0b010a;
		public static final int mf_title_animation = 0x7f0b0118;
		public static final int mf_title_movie = 0x7f0b0116;
		public static final int mf_title_variety = 0x7f0b0117;
		public static final int mf_title_tv = 0x7f0b0115;
		public static final int dc_chase_drama = 0x7f0b011e;
		public static final int dc_delete_clear = 0x7f0b0124;
		public static final int dc_delete_null = 0x7f0b0123;
		public static final int dc_fav = 0x7f0b011d;
		public static final int dc_item_info_pic = 0x7f0b0122;
		public static final int dc_item_info_tv = 0x7f0b0120;
		public static final int dc_item_info_video = 0x7f0b0121;
		public static final int dc_play_history = 0x7f0b011c;
		public static final int dc_title = 0x7f0b0119;
		public static final int dc_tv_common = 0x7f0b011b;
		public static final int dc_tv_fav = 0x7f0b011a;
		public static final int dc_weixin_pic = 0x7f0b011f;
		public static final int notice_okbutton = 0x7f0b00ae;
		public static final int ok_to_restart = 0x7f0b0062;
		public static final int other_info = 0x7f0b003f;
		public static final int out_of_space_notice = 0x7f0b00e1;
		public static final int pause = 0x7f0b00af;
		public static final int p2p = 0x7f0b01ad;
		public static final int parse_failed = 0x7f0b00a9;
		public static final int parse_failed_switch = 0x7f0b00c6;
		public static final int parse_failed_switch_no_decode = 0x7f0b00c7;
		public static final int parse_video = 0x7f0b00a2;
		public static final int conn_failed = 0x7f0b0022;
		public static final int loading = 0x7f0b004b;
		public static final int author = 0x7f0b0045;
		public static final int format_date = 0x7f0b0004;
		public static final int format_date_recommend = 0x7f0b0006;
		public static final int host = 0x7f0b0046;
		public static final int open_url = 0x7f0b00ce;
	}
}
