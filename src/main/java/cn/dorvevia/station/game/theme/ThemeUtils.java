/*
 * Sets the background of RelativeLayout scenes from skin image files, falling back to drawable
 * resources. The map-based updateTheme builds each image path under the app's skin folder and
 * passes it to the single-view updateTheme. That method decodes the bitmap and picks a nine-patch
 * or plain drawable. If any step of the map walk throws, every view in the map is reset to its
 * resource id through updateDefaultTheme.
 */
package cn.dorvevia.station.game.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.widget.RelativeLayout;

import cn.dorvevia.station.game.utils.BitMapUtil;
import cn.dorvevia.station.game.utils.ImageUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThemeUtils 
{
	public static void updateDefaultTheme(RelativeLayout sceneView,int imageid)
	{
		sceneView.setBackgroundResource(imageid);
	}
	public static void updateTheme(Context context,RelativeLayout sceneView,String imagePath) 
	{
		if(sceneView != null&&imagePath!=null)
		{
			// The image is decoded with the bounds 1300 and 800 passed to the decoder; a null
			// result, such as for a missing file, leaves the current background unchanged.
			Bitmap bgimage = BitMapUtil.getBitmapForce(imagePath, 1300, 800);
			if(bgimage==null) return;
			byte[] chunk = bgimage.getNinePatchChunk();
			// A bitmap carrying a nine-patch chunk is wrapped as a NinePatchDrawable, so it
			// stretches by its marked regions instead of scaling as a whole.
			if (chunk != null) {
				NinePatch np = new NinePatch(bgimage, chunk, "XML 9-patch");
				NinePatchDrawable drawable = new NinePatchDrawable(np);
				sceneView.setBackgroundDrawable(drawable);
			} else {
				Drawable drawable = ImageUtils.BitmapToDrawable(bgimage, context);
				if(drawable!=null){
					sceneView.setBackgroundDrawable(drawable);
				}
				
			}
			
		}
	}
	public static void updateTheme(Context context,Map<RelativeLayout, Theme> skinMap)
	{
		     if(skinMap!=null)
		     {
		    	  // Image paths are this folder plus the theme's image name, e.g. a name of bg.png
		    	  // gives .../data/<package>/skin/bg.png under the data directory.
		    	  String skinPath = Environment.getDataDirectory()+"/data/"+context.getPackageName()+"/skin/";
		    	  try
		    	  {
			    	  Set<Map.Entry<RelativeLayout, Theme>> set = skinMap.entrySet();
			    	  if(set!=null&&!"".equals(set)&&set.size()>0)
			    	  {
			    		  Iterator<Map.Entry<RelativeLayout, Theme>> it = set.iterator();
				    		if(it!=null)
				    		{
					    		  while(it.hasNext())
					    		  {
					    			  Map.Entry<RelativeLayout, Theme> entry = it.next();
					    			  RelativeLayout sceneView = entry.getKey();
					    			  Theme theme = entry.getValue();
					    			  String imageName = theme.getImageName();
					    			  String imagePath = skinPath + imageName;
					    			  updateTheme(context,sceneView,imagePath);
					    		  }
				    		}
			    	  }
		    	  }
		    	  catch(Exception ex)
		    	  {
		    		  ex.printStackTrace();
		    		  // fall back to the built-in images
		    		  Set<Map.Entry<RelativeLayout, Theme>> set = skinMap.entrySet();
			    	  if(set!=null&&!"".equals(set)&&set.size()>0)
			    	  {
			    		  Iterator<Map.Entry<RelativeLayout, Theme>> it = set.iterator();
				    		if(it!=null)
				    		{
					    		  while(it.hasNext())
					    		  {
					    			  Map.Entry<RelativeLayout, Theme> entry = it.next();
					    			  RelativeLayout sceneView = entry.getKey();
					    			  Theme theme = entry.getValue();
					    			  updateDefaultTheme(sceneView,theme.getImageId());
					    		  }
				    		}
			    	  }
		    	  }
		     }
	}
    
}
