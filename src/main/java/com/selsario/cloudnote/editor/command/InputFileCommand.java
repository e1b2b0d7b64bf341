/*
 * Inserts a picture fragment showing a resource's thumbnail at cp, sized by getFitSize, with the
 * resource's id and name kept in picture_extras. The picture goes in front of or behind the
 * fragment at cp, or into a split text fragment, and an EMPTY_CHAR placeholder fragment is
 * dropped. Cps are then refreshed, the block and page grow by the cps added, the later blocks are
 * shifted, and layout runs again from the fragment before the picture. Undo deletes at the cp the
 * picture took.
 */
package com.selsario.cloudnote.editor.command;

import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.compose.PartFragmentCompositor;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.editor.typo.Block;
import com.selsario.cloudnote.editor.typo.Glyph;
import com.selsario.cloudnote.editor.typo.Row;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.ThumbnailUtil;

import java.util.HashMap;

public class InputFileCommand implements ReverseCommander{

	private int cp;
	private boolean atBack;
	private String picturePath;
	private Resource resource;

	public InputFileCommand(int cp, boolean atBack, Resource resource) {
		this.cp = cp;
		this.atBack = atBack;
		this.resource = resource;
		// The thumbnail path is worked out once, at construction, and reused by each execute.
		picturePath = ThumbnailUtil.getThumbnailPath(resource);
	}

	@Override
	public void execute() {
		int tmpCp = cp;

		int width = getFitSize(picturePath)[0];
		int height = getFitSize(picturePath)[1];
		Fragment frag = new PictureFragment(picturePath);

		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.picture_height, height);
		propertySet.put(PropertyId.picture_width, width);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", resource.id);
		map.put("text", resource.name);
		propertySet.put(PropertyId.picture_extras, map);

		frag.setPropertySet(propertySet);
		// insertCp is where the picture lands (cp + 1 when behind), and cpOffset is the net number
		// of cps added.
		int insertCp = tmpCp + (atBack ? 1 : 0);
		int cpOffset = 1;

		Fragment fragment = Editor.getInstance().getDocument().getFragmentContainCp(tmpCp);
		// The front or back choice here reads the caret's current side, not the atBack field.
		if (tmpCp == fragment.getCp() && !Editor.getInstance().getCaret().isAtBack()) {
			fragment.getParent().insert(frag, fragment.getParent().indexOf(fragment));
		} else if (tmpCp == fragment.getMaxCp() && Editor.getInstance().getCaret().isAtBack()) {
			fragment.getParent().insert(frag, fragment.getParent().indexOf(fragment) + 1);
		} else if (fragment instanceof TextFragment) {
			((TextFragment) fragment).cleavage(insertCp);
			fragment.getParent().insert(frag, fragment.getParent().indexOf(fragment) + 1);
		}

		// A line holding only the placeholder gives it up to the picture, so no cp is added
		// overall and the caret target moves back by one.
		if(fragment instanceof TextFragment && ((TextFragment) fragment).getText().equals(String.valueOf(EditorDefine.EMPTY_CHAR))){
			fragment.getParent().remove(fragment);
			cpOffset--;
			insertCp--;
		}

		Editor.getInstance().getDocument().refreshCp();
		Block block = Editor.getInstance().getPage().getBlockContainCp(tmpCp);
		if (block != null) {
			Row row = block.getRowContainCp(tmpCp);
			if (row != null) {
				block.setMaxCp(block.getMaxCp() + cpOffset);
				if (block != block.getParent().getChildHead().previous()) {
					refreshGlyphCp(block.next(), cpOffset);
				}

				Editor.getInstance().getPage().setMaxCp(Editor.getInstance().getPage().getMaxCp() + cpOffset);

				Fragment composeFrag ;
				// Layout restarts at the fragment before the picture so the row leading up to it
				// flows again; a picture at the head starts it itself.
				if(frag == frag.getParent().getChildHead())
					composeFrag = frag;
				else
					composeFrag  = frag.previous();
				PartFragmentCompositor pCompositor = new PartFragmentCompositor();
				pCompositor.setComposition(composeFrag);
				pCompositor.compose();

				if(Editor.getInstance().needRequestLayout())
					Editor.getInstance().requestLayout();
				Editor.getInstance().forceInvalidate();
				// The caret ends up behind the new picture.
				Editor.getInstance().getCaret().setCaretPos(insertCp, true);
			}

		}

	}

	@Override
	public void unexecute() {
		// The picture sits at cp when it was put in front and at cp + 1 when behind, and that cp
		// is deleted.
		int startCp = cp  + (atBack ? 1 : 0);
		DeleteCommand command = new DeleteCommand(startCp, true);
		command.execute();
	}

	private void refreshGlyphCp(Glyph glyph,int offset){
		Glyph g = glyph;
		 do{
			Glyph nextG = g.next();
			 if(g.getCp() != -1){
				g.setCp(g.getCp() + offset);
				g.setMaxCp(g.getMaxCp() + offset);

				if(g.getChildHead() != null)
					refreshGlyphCp(g.getChildHead(),offset);
			}

			g = nextG;
		}while(g != glyph.getParent().getChildHead());
	}

	/**
	 * Fixed sizes are used for emoji, checkbox and note icon paths. Any other image keeps its
	 * aspect ratio and is fitted to the screen. Example on a 1080x1920 screen: a 2000x1000 image
	 * has 2000*1920 > 1000*1080, so it gets width 1040 and height 1040*1000/2000 = 520.
	 */
	private int[] getFitSize(String picPath){
		int[] fitSize = new int[2];

		if(picPath.startsWith("emoji/emoji-")){
			fitSize[0] = 60;
			fitSize[1] = 60;
		}else if(picPath.startsWith("editor/checkbox")){
			fitSize[0] = 45;
			fitSize[1] = 45;
		}else if(picPath.startsWith("image/note_icon")){
			fitSize[0] = Define.widthPx / 2;
			fitSize[1] = Define.widthPx / 4;
		}else{
			int[] size = BitmapUtils.getImageWH(picturePath);

			// The sides are cross-multiplied instead of dividing, so the test asks whether the
			// image is wider for its height than the screen.
			if(size[0] * Define.heightPx > size[1] * Define.widthPx){
				fitSize[0] = Define.widthPx - 40;
				fitSize[1] = fitSize[0] * size[1] / size[0];
			}else{
				fitSize[1] = Define.heightPx - 200;
				fitSize[0] = fitSize[1] * size[0] / size[1];
			}
		}

		return fitSize;
	}

}
