package com.obrara.kiwicam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;

import com.obrara.device.MediaStoreProvider;
import com.obrara.imageframework.collage.TemplateInfoView;
import com.obrara.imageframework.collage.TemplateManager;
import com.obrara.imageframework.filter.FilterManager;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.activity.AngleActivity;
import com.obrara.kiwicam.activity.CollageEditActivity;
import com.obrara.kiwicam.activity.CropActivity;
import com.obrara.kiwicam.activity.EditActivity;
import com.obrara.kiwicam.activity.GalleryActivity;
import com.obrara.kiwicam.activity.PreviewActivity;
import com.obrara.kiwicam.activity.SaveShareMenuActivity;
import com.obrara.kiwicam.activity.TiltShiftActivity;
import com.obrara.kiwicam.activity.VignetteActivity;
import com.obrara.kiwicam.collage.BitmapHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The manifest's screens (but the start's, the camera's and the server's) start with the extras
 * their callers give, reach RESUMED and draw their layouts, which hold the views their code looks up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachScreenStartsWithItsCallersExtrasAndShowsItsLayout() throws Exception {
		// The device's storage and media store, with a saved picture in a KiwiCamera folder; and the
		// working bitmap in BitmapHolder and FilterManager, as EditFragment leaves it for its sub-editors.
		File dir = folder.newFolder("KiwiCamera");
		File picture = new File(dir, "kiwi_1.jpg");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		AppStart.registerMediaStore();
		AppStart.keepStorage();
		RuntimeEnvironment.getApplication().getContentResolver().call(Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.SCAN_FILE, picture.getPath(), null);
		File notice = new File(folder.getRoot(), "notice.png");
		try (FileOutputStream out = new FileOutputStream(notice)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Bundle picked = new Bundle(); // EditFragment (AngleActivity, CropActivity), PreviewActivity (EditActivity)
		picked.putString("ORIGINAL_PICTURE", picture.getAbsolutePath());
		picked.putInt("EXTRA_ORIGINAL_PICTURE_ROTATION", 0);
		Bundle angle = new Bundle(picked);
		angle.putFloat("ANGLE_ROTATION", 0f);
		angle.putBoolean("FLIP", false);
		Bundle share = new Bundle(); // EditFragment's share button
		share.putBoolean("IS_EDIT", true);
		share.putBoolean("IS_WATER_MARK", true);
		share.putString("EXTRA_FROM_ACTIVITY", EditActivity.class.getSimpleName());
		TemplateInfoView template = TemplateManager.getInstance(RuntimeEnvironment.getApplication()).getTemplateList().get(0);
		Bundle collage = new Bundle(); // CollageStyleClickListener
		collage.putString("SELECTED_STYLE", "btn_edit_frame_ctgr_pack1");
		collage.putString("SELECTED_STYLE_SOURCE", "drawable");
		collage.putString("SELECTED_STYLE_SOURCE_TITLE", "BASIC");
		collage.putInt("extra_default_collage_res_id", BitmapLoader.getResourceId(RuntimeEnvironment.getApplication(), template.getPath()));
		collage.putInt("extra_default_collage_id", template.getId());
		collage.putInt("extra_default_pack_res_id", -1);
		Bundle gallery = new Bundle(); // CollageEditActivity's gallery button
		gallery.putBoolean("EXTRA_IMAGE_PICK", true);
		gallery.putBoolean("IS_FROM_BOTTOM_GALLERY_BTN", true);
		gallery.putStringArrayList("SELECTED_IAMGE_FILES", new ArrayList<String>(Arrays.asList("", "")));
		Bundle notes = new Bundle(); // SplashHandler
		notes.putString("img_android", "file://" + notice.getAbsolutePath());
		notes.putString("file_android", "");
		notes.putString("web_url", "http://127.0.0.1/");
		notes.putInt("idx", 3);
		notes.putInt("show_gb", 0);

		Object[][] screens = {
				{SettingMainActivity.class, null, new int[]{R.id.take_mode_layout, R.id.share_list, R.id.remove_ad_text}},
				{FilterSelectActivity.class, new Bundle(), new int[]{R.id.image_preview_filter_list, R.id.seek_bar, R.id.crop_image_view}},
				{FrameSelectActivity.class, new Bundle(), new int[]{R.id.frame_list, R.id.frame_category_list, R.id.intensity_seek_bar}},
				{VignetteActivity.class, null, new int[]{R.id.VignetteBlackMenu, R.id.VignetteSeekBar, R.id.ImageFilteringView}},
				{TiltShiftActivity.class, null, new int[]{R.id.CircleLineView, R.id.ResultImageView, R.id.SaturationSeekBar}},
				{AngleActivity.class, angle, new int[]{R.id.content_view, R.id.angle_text, R.id.seek_bar}},
				{CropActivity.class, angle, new int[]{R.id.crop_view, R.id.title_text}},
				{StickerSelectActivity.class, new Bundle(), new int[]{R.id.sticker_view, R.id.styleContentFrame, R.id.llo_pack_items}},
				{TextSelectActivity.class, new Bundle(), new int[]{R.id.sticker_view, R.id.edit_text_font_list_view, R.id.edit_text_input_edit_text}},
				{EditActivity.class, picked, new int[]{R.id.crop_image_view, R.id.sub_menu_layout, R.id.filter_button}},
				{SaveShareMenuActivity.class, share, new int[]{R.id.llo_menu_save, R.id.llo_menu_other}},
				{CollageEditActivity.class, collage, new int[]{R.id.ratio_image_view, R.id.sticker_view, R.id.imageSelectedStyle}},
				{GalleryActivity.class, gallery, new int[]{R.id.collage_image_gallery_list_all, R.id.collage_image_gallery_scroll_view}},
				{PreviewActivity.class, null, new int[]{R.id.preview_list, R.id.btn_delete}},
				{NoticeActivity.class, notes, new int[]{R.id.imageContent, R.id.button_close}},
				{CameraMainActivity.class, null, new int[]{R.id.container}},
				{CollageMainActivity.class, null, new int[]{R.id.container}},
		};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			BitmapHolder.getInstance().setBitmap(bitmap);
			FilterManager.getInstance(RuntimeEnvironment.getApplication()).putBitmap(picture.getAbsolutePath(), bitmap);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			if (screen[1] != null) {
				intent.putExtras((Bundle) screen[1]);
			}
			Activity activity = null;
			try {
				activity = Robolectric.buildActivity(type, intent).setup().get();
				// Loaders run in the background and end on the main looper.
				for (int i = 0; i < 50; i++) {
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				}
				View root = activity.getWindow().getDecorView();
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			} catch (Throwable e) {
				throw new AssertionError(type.getSimpleName() + " failed to start", e);
			}
			assertTrue(type.getSimpleName() + " not resumed", activity.isResumed());
			assertFalse(type.getSimpleName() + " finished", activity.isFinishing());
			for (int id : (int[]) screen[2]) {
				assertNotNull(type.getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id), activity.findViewById(id));
			}
		}
	}
}
