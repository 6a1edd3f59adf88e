/*
 * Fills a caller-supplied Dialog with spinners for text and background appearance, and redraws a
 * 300 by 200 sample bitmap whenever one of nine spinners changes. Every setting is an item index.
 * updatePreview turns indices into colours, alphas, sizes and typefaces through tables whose order
 * must match the item arrays built in the constructor. The listener classes reach the spinners
 * through this object's package-visible fields: SaveSettingsClickListener copies positions into
 * GlobalVariable and preferences, while CancelClickListener2 only cancels. The constructor sets no
 * initial positions, so each spinner starts at its first item.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

public final class TextSettingDialog
{
	private Context context;

	Activity activity;

	/**
	 * Receives the layout here; the constructor never shows it, and the save and cancel listeners
	 * close it.
	 */
	Dialog dialog;

	/**
	 * Its updatePaintVars is called after a save, once globals and preferences hold the new
	 * indices.
	 */
	GeotagSettings callback;

	Resources resources;

	/**
	 * Application object holding the saved indices and the storageDirectory in which updatePreview
	 * looks for a custom font file.
	 */
	GlobalVariable globals;
	
  Button okButton, cancelButton;

  /**
   * Read by the listener classes and by updatePreview. cameraPreviewSpinner gets no selection
   * listener, so changing it never redraws the preview.
   */
  Spinner colorSpinner, transparencySpinner, styleSpinner, fontFamilySpinner, sizeSpinner, backgroundColorSpinner, backgroundTransparencySpinner, backgroundWidthSpinner, backgroundHeightSpinner, cameraPreviewSpinner;

  /**
   * Receives a newly drawn bitmap on every updatePreview call.
   */
  ImageView previewImage;

  /**
   * Field initialisers run before the constructor body, so every listener already exists when the
   * body registers it.
   */
  View.OnClickListener okListener = new SaveSettingsClickListener(this);

  View.OnClickListener cancelListener = new CancelClickListener2(this);

  private AdapterView.OnItemSelectedListener colorListener = new ColorItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener transparencyListener = new TransparencyItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener styleListener = new StyleItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener fontFamilyListener = new FontFamilyItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener sizeListener = new SizeItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener backgroundColorListener = new BackgroundColorItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener backgroundTransparencyListener = new BackgroundTransparencyItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener backgroundWidthListener = new BackgroundWidthItemSelectedListener(this);

  private AdapterView.OnItemSelectedListener backgroundHeightListener = new BackgroundHeightItemSelectedListener(this);
	
	/**
	 * Preconditions: the application context must be a GlobalVariable, or the cast below throws
	 * ClassCastException. The layout must contain every id looked up here, because a missing id
	 * yields null and the following setAdapter or setOnClickListener call throws.
	 */
	public TextSettingDialog(Dialog dlg, Context context, Activity activity, GeotagSettings callback)
	{
		this.dialog = dlg;
		this.activity = activity;
		this.context = context;
		this.callback = callback;

		resources = context.getResources();

		this.globals = ((GlobalVariable)context.getApplicationContext());

		this.dialog.setTitle(resources.getString(R.string.Setting_Text));
		this.dialog.setCancelable(true);

		// The content view must be set before findViewById, which searches only the dialog's own
		// view tree.
		this.dialog.setContentView(R.layout.dialog_textsetting);

		this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		okButton = (Button)this.dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel);

		colorSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Text_Color_Spinner);
		transparencySpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Text_Transparency_Spinner);
		styleSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Text_Style_Spinner);
		fontFamilySpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Text_FontFamily_Spinner);
		sizeSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Text_Size_Spinner);

		backgroundColorSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Background_Color_Spinner);
		backgroundTransparencySpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Background_Transparency_Spinner);
		backgroundWidthSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Background_Width_Spinner);
		backgroundHeightSpinner = (Spinner)this.dialog.findViewById(R.id.Dlg_Background_Height_Spinner);

		this.previewImage = ((ImageView)this.dialog.findViewById(R.id.Dlg_imageView1));

		this.cameraPreviewSpinner = ((Spinner)this.dialog.findViewById(R.id.Dlg_Text_CameraPreview_Spinner));

		// Seventeen names whose order must match spinnerItemsColorInt in updatePreview, since both
		// text and background colours are saved and drawn by index.
		String[] spinnerItemsColor = { resources.getString(R.string.Color_Black), resources.getString(R.string.Color_Gray_Dark), resources.getString(R.string.Color_Gray), resources.getString(R.string.Color_Gray_Light), resources.getString(R.string.Color_White), resources.getString(R.string.Color_Red), resources.getString(R.string.Color_Red_Orange), resources.getString(R.string.Color_Orange), resources.getString(R.string.Color_Orange_Yellow), resources.getString(R.string.Color_Yellow), resources.getString(R.string.Color_Yellow_Green), resources.getString(R.string.Color_Green), resources.getString(R.string.Color_Green_Blue), resources.getString(R.string.Color_Blue), resources.getString(R.string.Color_Blue_Purple), resources.getString(R.string.Color_Purple), resources.getString(R.string.Color_Purple_Red) };

		ArrayAdapter spinnerAdapterColor = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsColor);
		spinnerAdapterColor.setDropDownViewResource(R.layout.spinner_item);
		colorSpinner.setAdapter(spinnerAdapterColor);

		// Items run from 0% to 100% in steps of ten. updatePreview turns index i into alpha i
		// times 25.5, so index 0 draws with alpha 0 and index 10 with 255.
		String[] spinnerItemsTransparency = new String[11];
		for (int i = 0; i <= 10; i++) {
			spinnerItemsTransparency[i] = i * 10 + "%";
		}
		ArrayAdapter spinnerAdapterTransparency = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsTransparency);
		spinnerAdapterTransparency.setDropDownViewResource(R.layout.spinner_item);
		transparencySpinner.setAdapter(spinnerAdapterTransparency);

		// The order Normal, Bold, Italic, BoldItalic matches the Typeface style constants 0 to 3
		// that updatePreview passes through unchanged.
		String[] spinnerItemsStyle = { resources.getString(R.string.Text_Style_Normal), resources.getString(R.string.Text_Style_Bold), resources.getString(R.string.Text_Style_Italic), resources.getString(R.string.Text_Style_BoldItalic) };

		ArrayAdapter spinnerAdapterStyle = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsStyle);
		spinnerAdapterStyle.setDropDownViewResource(R.layout.spinner_item);
		styleSpinner.setAdapter(spinnerAdapterStyle);

		// Newer platform versions offer more system font families
		String[] spinnerItemsFontFamily = null;
		// Lists hold 4, 7, 8 or 9 entries by API level. Each is a prefix of the family table in
		// updatePreview, so index i always names the same family.
		if (Build.VERSION.SDK_INT < 16)
		{
			spinnerItemsFontFamily = new String[] { resources.getString(R.string.Text_FontFamily_Default), resources.getString(R.string.Text_FontFamily_Monospace), resources.getString(R.string.Text_FontFamily_Serif), resources.getString(R.string.Text_FontFamily_SansSerif_Regular) };
		}
		else if (Build.VERSION.SDK_INT == 16)
		{
			spinnerItemsFontFamily = new String[] { resources.getString(R.string.Text_FontFamily_Default), resources.getString(R.string.Text_FontFamily_Monospace), resources.getString(R.string.Text_FontFamily_Serif), resources.getString(R.string.Text_FontFamily_SansSerif_Regular), resources.getString(R.string.Text_FontFamily_SansSerif_Light), resources.getString(R.string.Text_FontFamily_SansSerif_Condensed), resources.getString(R.string.Text_FontFamily_SansSerif_Black) };
		}
		else if (Build.VERSION.SDK_INT < 21)
		{
			spinnerItemsFontFamily = new String[] { resources.getString(R.string.Text_FontFamily_Default), resources.getString(R.string.Text_FontFamily_Monospace), resources.getString(R.string.Text_FontFamily_Serif), resources.getString(R.string.Text_FontFamily_SansSerif_Regular), resources.getString(R.string.Text_FontFamily_SansSerif_Light), resources.getString(R.string.Text_FontFamily_SansSerif_Condensed), resources.getString(R.string.Text_FontFamily_SansSerif_Black), resources.getString(R.string.Text_FontFamily_SansSerif_Thin) };
		}
		else if (Build.VERSION.SDK_INT >= 21)
		{
			spinnerItemsFontFamily = new String[] { resources.getString(R.string.Text_FontFamily_Default), resources.getString(R.string.Text_FontFamily_Monospace), resources.getString(R.string.Text_FontFamily_Serif), resources.getString(R.string.Text_FontFamily_SansSerif_Regular), resources.getString(R.string.Text_FontFamily_SansSerif_Light), resources.getString(R.string.Text_FontFamily_SansSerif_Condensed), resources.getString(R.string.Text_FontFamily_SansSerif_Black), resources.getString(R.string.Text_FontFamily_SansSerif_Thin), resources.getString(R.string.Text_FontFamily_SansSerif_Medium) };
		}

		ArrayAdapter spinnerAdapterFontFamily = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsFontFamily);
		spinnerAdapterFontFamily.setDropDownViewResource(R.layout.spinner_item);
		fontFamilySpinner.setAdapter(spinnerAdapterFontFamily);

		// Entry i reads (15 minus i) divided by 10, then x: i=0 gives 1.5x, i=5 gives 1.0x and
		// i=10 gives 0.5x. Only those three also get a size label.
		String[] spinnerItemsSize = new String[11];
		for (int i = 0; i <= 10; i++)
		{
			spinnerItemsSize[i] = (15 - i) / 10.0F + "x";
			if (i == 0) {
				spinnerItemsSize[i] = spinnerItemsSize[i] + " (" + resources.getString(R.string.Text_Size_Large) + ")";
			} else if (i == 5) {
				spinnerItemsSize[i] = spinnerItemsSize[i] + " (" + resources.getString(R.string.Text_Size_Normal) + ")";
			} else if (i == 10)
			spinnerItemsSize[i] = spinnerItemsSize[i] + " (" + resources.getString(R.string.Text_Size_Small) + ")";
		}
		ArrayAdapter spinnerAdapterSize = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsSize);
		spinnerAdapterSize.setDropDownViewResource(R.layout.spinner_item);
		sizeSpinner.setAdapter(spinnerAdapterSize);

		// The background colour reuses the text colour names, so both spinners index the same
		// colour table.
		ArrayAdapter spinnerAdapterBackgroundColor = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsColor);
		spinnerAdapterBackgroundColor.setDropDownViewResource(R.layout.spinner_item);
		this.backgroundColorSpinner.setAdapter(spinnerAdapterBackgroundColor);

		// Reuses the transparency labels; updatePreview applies the same 25.5 alpha factor to the
		// rectangle.
		ArrayAdapter spinnerAdapterBackgroundTransparency = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsTransparency);
		spinnerAdapterBackgroundTransparency.setDropDownViewResource(R.layout.spinner_item);
		backgroundTransparencySpinner.setAdapter(spinnerAdapterBackgroundTransparency);

		// Background width reuses the size labels. updatePreview uses its index as a 15 minus i
		// factor in the rectangle's width.
		ArrayAdapter spinnerAdapterBackgroundWidth = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsSize);
		spinnerAdapterBackgroundWidth.setDropDownViewResource(R.layout.spinner_item);
		backgroundWidthSpinner.setAdapter(spinnerAdapterBackgroundWidth);

		// Eleven height choices. Only the index matters: updatePreview adds index times (15 minus
		// size index) pixels to the rectangle's bottom.
		String[] spinnerItemsBackgroundHeight = { resources.getString(R.string.Setting_Background_Height_0), resources.getString(R.string.Setting_Background_Height_1), resources.getString(R.string.Setting_Background_Height_2), resources.getString(R.string.Setting_Background_Height_3), resources.getString(R.string.Setting_Background_Height_4), resources.getString(R.string.Setting_Background_Height_5), resources.getString(R.string.Setting_Background_Height_6), resources.getString(R.string.Setting_Background_Height_7), resources.getString(R.string.Setting_Background_Height_8), resources.getString(R.string.Setting_Background_Height_9), resources.getString(R.string.Setting_Background_Height_10) };

		ArrayAdapter spinnerAdapterBackgroundHeight = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsBackgroundHeight);
		spinnerAdapterBackgroundHeight.setDropDownViewResource(R.layout.spinner_item);
		backgroundHeightSpinner.setAdapter(spinnerAdapterBackgroundHeight);

		// Three modes saved as Text_CameraPreview; the preview drawing never reads this spinner.
		String[] spinnerItemsCameraPreview = { resources.getString(R.string.Setting_Text_CameraPreview_Default), resources.getString(R.string.Setting_Text_CameraPreview_Photo), resources.getString(R.string.Setting_Text_CameraPreview_Hidden) };
		 
		ArrayAdapter spinnerAdapterCameraPreview = new ArrayAdapter(context, R.layout.spinner_item, spinnerItemsCameraPreview);
		spinnerAdapterCameraPreview.setDropDownViewResource(R.layout.spinner_item);
		cameraPreviewSpinner.setAdapter(spinnerAdapterCameraPreview);

		// updatePreview is not called directly here; the first preview appears when a spinner
		// listener reports a selection.
		this.okButton.setOnClickListener(this.okListener);
		this.cancelButton.setOnClickListener(this.cancelListener);

		this.colorSpinner.setOnItemSelectedListener(this.colorListener);
		this.transparencySpinner.setOnItemSelectedListener(this.transparencyListener);
		this.styleSpinner.setOnItemSelectedListener(this.styleListener);
		this.fontFamilySpinner.setOnItemSelectedListener(this.fontFamilyListener);
		this.sizeSpinner.setOnItemSelectedListener(this.sizeListener);
		this.backgroundColorSpinner.setOnItemSelectedListener(this.backgroundColorListener);
		this.backgroundTransparencySpinner.setOnItemSelectedListener(this.backgroundTransparencyListener);
		this.backgroundWidthSpinner.setOnItemSelectedListener(this.backgroundWidthListener);
		this.backgroundHeightSpinner.setOnItemSelectedListener(this.backgroundHeightListener);
	}

  /**
   * Rebuilds the whole preview from scratch on every call. It copies the sample drawable onto a
   * new bitmap, draws the background rectangle, then draws the sample text over it and replaces
   * the ImageView's drawable. Each spinner position indexes a table, so every table needs at least
   * as many entries as its spinner has items.
   */
  public final void updatePreview() {
    // Seventeen colour ints in the same order as the colour names in the constructor.
    int[] spinnerItemsColorInt = { Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, -65536, -48128, -30720, -13312, -256, -7799040, -16711936, -16711681, -16776961, -7864065, -65281, -65400 };

    // Identity table: style position i is passed to Typeface.create as style i.
    int[] spinnerItemsStyleInt = { 0, 1, 2, 3 };
    // A null family selects the system default typeface
    String[] spinnerItemsFontFamilyString = { null, "monospace", "serif", "sans-serif", "sans-serif-light", "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium" };

    // A fresh bitmap is made on each call. The sample is drawn unscaled at the origin, so anything
    // beyond 300 by 200 is clipped.
    Bitmap backgroundBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(backgroundBitmap);
    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.sample);
    cv.drawBitmap(bitmap, 0.0F, 0.0F, null);

    Paint pText = new Paint();
    pText.setAntiAlias(true);
    // setAlpha after setColor replaces the colour's own alpha, so only the transparency spinner
    // decides opacity.
    pText.setColor(spinnerItemsColorInt[this.colorSpinner.getSelectedItemPosition()]);
    // Index 0 to 10 times 25.5 truncates to 0 to 255; for example, index 3 gives 76.
    pText.setAlpha((int)(transparencySpinner.getSelectedItemPosition() * 25.5D));
    // Size is 30 times (15 minus i) times 0.1: index 0 gives 45, index 5 gives 30 and index 10
    // gives 15 pixels.
    pText.setTextSize((float)(30.0D * (15.0D - sizeSpinner.getSelectedItemPosition()) * 0.1D));
    
    // A user-supplied font file overrides the selected family and style
    File f = new File(globals.storageDirectory + "/font.otf");
    File f2 = new File(globals.storageDirectory + "/font.ttf");
    
    // font.otf wins when both files exist. If createFromFile yields null, a toast is shown and the
    // paint keeps its default typeface; the family and style spinners are not consulted, and the
    // toast repeats on every redraw.
    if (f.exists()) {
    	Typeface fontTypeface = Typeface.createFromFile(f);
      if (fontTypeface == null) {
    	  Toast.makeText(context, "font.otf error", Toast.LENGTH_LONG).show();
      }
      else {
    	  pText.setTypeface(fontTypeface);
      }
    }
    else if (f2.exists()) {
    	Typeface fontTypeface = Typeface.createFromFile(f2);
      if (fontTypeface == null) {
    	  Toast.makeText(context, "font.ttf error", Toast.LENGTH_LONG).show();
      }
      else {
    	  pText.setTypeface(fontTypeface);
      }
    }
    else {
    	// The family position picks a name from the table and the style position a style constant
    	// 0 to 3; Typeface.create combines them.
    	pText.setTypeface(Typeface.create(spinnerItemsFontFamilyString[fontFamilySpinner.getSelectedItemPosition()], spinnerItemsStyleInt[styleSpinner.getSelectedItemPosition()]));
    }
    

    Paint pBackground = new Paint();
    pBackground.setColor(spinnerItemsColorInt[this.backgroundColorSpinner.getSelectedItemPosition()]);
    // Uses the same 25.5 alpha factor as the text, applied after setColor so it overrides the
    // colour's alpha.
    pBackground.setAlpha((int)(this.backgroundTransparencySpinner.getSelectedItemPosition() * 25.5D));
    // The rectangle starts at (30,10). Its right edge is 30 + 1.8 times (15 minus w) times (15
    // minus s), and its bottom is 150 + h times (15 minus s). With w=5 and s=5 the right edge is
    // 210; with h=2 the bottom is 170. Values past 300 or 200 are clipped.
    cv.drawRect(30.0F, 10.0F, (float)(30.0D + 1.8D * (15.0D - this.backgroundWidthSpinner.getSelectedItemPosition()) * (15.0D - this.sizeSpinner.getSelectedItemPosition())), 150 + this.backgroundHeightSpinner.getSelectedItemPosition() * (15 - this.sizeSpinner.getSelectedItemPosition()), pBackground);

    // The baseline is 100 + (int)(1.5 times (15 minus s)); s=5 gives 115, so larger text sits
    // lower. x=35 starts the text 5 pixels inside the rectangle's left edge.
    cv.drawText(resources.getString(R.string.Setting_Text_Sample), 35.0F, 100 + (int)(1.5D * (15.0D - sizeSpinner.getSelectedItemPosition())), pText);

    // Swaps in the freshly drawn bitmap; the ImageView's previous drawable is replaced, not
    // updated.
    this.previewImage.setImageDrawable(new BitmapDrawable(resources, backgroundBitmap));
  }
}
