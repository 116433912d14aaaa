/*
 * Lists TrueType fonts from the device's system font directory, each row showing the font's file
 * name and a sample string drawn in that font, with the chosen row marked selected. All data comes
 * from FontCache, a lazily created single instance that scans the directory once and keeps
 * typefaces and file paths in two parallel lists. Every adapter method reads both lists by the
 * same index. The adapter itself holds only the selected position.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrara.kiwicam.R;

import java.io.File;
import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {
    
    /**
     * Not checked against the font count; starts at the first font.
     */
    private int selectedPosition = 0;
    private Context context;
    
    public FontListAdapter(Context context) {
        this.context = context;
        // Runs the one-time directory scan now rather than on the first getCount call.
        FontCache.getInstance();
    }

    public static class FontCache {
        
        /* Singleton implementation */
        private static FontCache instance = null;
    
        /**
         * Kept in step: an entry is added to both only when its typeface was created, so index i
         * in each refers to the same file.
         */
        private ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
        private ArrayList<String> fontPaths = new ArrayList<String>();
        
        private FontCache() {
            loadSystemFonts();
        }
        
        /**
         * Synchronized so concurrent first calls cannot build two caches and scan the directory
         * twice.
         */
        public synchronized static FontCache getInstance() {
            if (instance == null) {
                instance = new FontCache();
            }
            
            return instance;
        }
        
        private void loadSystemFonts() {
            File fontsDir = new File("/system/fonts");
            
            if (fontsDir.exists() && fontsDir.isDirectory()) {
                File[] fileList = fontsDir.listFiles();
                
                if (fileList != null) {
                    for (File file : fileList) {
                        // Keeps names ending in ttf, checked case-sensitively, and skips three
                        // families by prefix; a missing or unlistable directory leaves both lists
                        // empty and the list shows no rows.
                        if (file.getName().endsWith("ttf") 
                         && !file.getName().startsWith("AndroidClock") 
                         && !file.getName().startsWith("DroidSansFallback") 
                         && !file.getName().startsWith("LGE_Dialfont")) {
                            Typeface typeFace = Typeface.createFromFile(file);
                            if (typeFace != null) {
                                typefaces.add(typeFace);
                                fontPaths.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        
        public int getFontCount() {
            return typefaces.size();
        }
        
        public Typeface getTypeface(int position) {
            return typefaces.get(position);
        }
        
        public String getFontName(int position) {
            // Strips the directory and the last four characters: /system/fonts/Roboto-Regular.ttf
            // gives Roboto-Regular.
            return fontPaths.get(position).substring(fontPaths.get(position).lastIndexOf(File.separator) + 1, fontPaths.get(position).length() - 4);
        }
        
        public String getFontPath(int position) {
            return fontPaths.get(position);
        }
    }

    @Override
    public int getCount() {
        return FontCache.getInstance().getFontCount();
    }

    @Override
    public Object getItem(int position) {
        return getFontPath(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.obrara_edit_text_font_list_item, parent, false);
            
            holder = new FontViewHolder();
            
            holder.nameView = (TextView) convertView.findViewById(R.id.edit_text_font_list_item_name);
            holder.previewView = (TextView) convertView.findViewById(R.id.edit_text_font_list_item_preview);
            
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag(); 
        }
        
        // Reset on every bind so recycled rows show the same sample text.
        holder.previewView.setText(R.string.text_sticker_edit_text_font);
        
        holder.nameView.setText(FontCache.getInstance().getFontName(position));
        holder.previewView.setTypeface(getTypeface(position));
        holder.previewView.setSelected(selectedPosition == position);
        
        return convertView;
    }
    
    public String getFontPath(int index) {
        return FontCache.getInstance().getFontPath(index);
    }

    /**
     * Only stores the index; rows change only when rebound, such as after notifyDataSetChanged.
     */
    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public Typeface getTypeface(int index) {
        return FontCache.getInstance().getTypeface(index);
    }

    public String getFontName(int index) {
        return FontCache.getInstance().getFontName(index);
    }

    private static class FontViewHolder {
        public TextView nameView;
        public TextView previewView;
    }
}
