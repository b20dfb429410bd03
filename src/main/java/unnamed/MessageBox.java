/*
 * Lays out and draws text that mixes plain words with emoticon codes, drawing each code as a 15×15
 * sprite cut from an image sheet shared by all instances. A constructor fixes the box, font and
 * mode, loads both sprite sheets once, and picks one face set. In mode 0, layout wraps text and
 * icons into lines within boxWidth and cuts off with an ellipsis at maxLines. In mode 1,
 * layoutPlain puts everything on one row. Both fill the parallel arrays lines and lineInfo, which
 * paint hands to paintLines or paintFixed before advancing the scroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageBox extends ScrollText{

	/**
	 * Face sprites used by this box; it points at one of the two shared static arrays.
	 */
	private Sprite[] sprites;
	private int iconWidth;
	private int iconHeight;
	/**
	 * Shared by every MessageBox and loaded on the first construction; slot i draws the code at
	 * emoticons[2*i].
	 */
	private static Sprite statusSprites[];

	private static Sprite messageSprites[];
	/**
	 * Face table read in pairs: only the even slots are used, as the text codes, so a table of
	 * length 2n gives n faces.
	 */
	private String[] emoticons;	
	/**
	 * One {kind, x} pair per entry of lines. Kind -1 means draw the string; any other kind is an
	 * index into sprites. x is the offset from scrollX, and in mode 0 an x of 0 on any entry after
	 * the first marks a new line.
	 */
	private int[][] lineInfo;
	
	/**
	 * Line limit for mode 0; zero or less turns truncation off.
	 */
	private int maxLines;	
	private int lineCount;
	private String ellipsis = "...";
	/**
	 * x offset of the first line only; wrapped lines start at 0.
	 */
	private int indent = 0;
	
	
	public MessageBox() {
	}
    
    public MessageBox(int type, String content, int x, int y, int width, int height, Font font, int color, int maxWidth, int fontSize, int maxLines){
    	// Mode comes from type; lines are spaced font height plus 2, scrolling starts at speed 0,
    	// and the message faces are used.
    	mode = type;
    	this.text = content;
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
		this.font = font;
		this.color = color;
		this.maxLines = maxLines;
		this.lineHeight = font.getHeight();
		this.lineSpacing = lineHeight+2;
		this.scrollX = x;
		this.scrollY = y;
		this.scrollSpeed = 0;
		this.jumpStep = 4;
		this.centered = false;
        iconWidth = 15;
        iconHeight = 15;
        
    	// emoticons must be set before each loadSprites call, because loadSprites sizes its array
    	// from the length of whatever table is set at that moment.
    	emoticons = Emoticons.statusFaces;   
        if (statusSprites == null) {
        	statusSprites = loadSprites(1);
        }   
    	emoticons = Emoticons.messageFaces;
        if (messageSprites == null) {
            messageSprites = loadSprites(2);
        }
        emoticons = Emoticons.messageFaces;
        sprites = messageSprites;
        reset();
    }  
    public MessageBox(int type, boolean isStatus, String content, int x, int y, int width, int height, int indent, Font font, int color, int fontSize, int speed, int maxLines){
    	// Sets mode 0. The extra gap between lines is the fontSize argument, scrolling starts at
    	// speed, and isStatus picks the status or message faces.
    	mode = 0;
    	this.text = content;		  	
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
		this.font = font;
		this.color = color;
		this.maxLines = maxLines;
		this.lineHeight = font.getHeight();
		this.lineSpacing = lineHeight+fontSize;
		this.scrollX = x;
		this.scrollY = y;
		this.scrollSpeed = speed;
		this.jumpStep = 4;
		this.centered = false;
		this.indent = indent;
        iconWidth = 15;
        iconHeight = 15;
        
    	emoticons = Emoticons.statusFaces;   
        if (statusSprites == null) {
        	statusSprites = loadSprites(1);
        }   
    	emoticons = Emoticons.messageFaces;
        if (messageSprites == null) {
            messageSprites = loadSprites(2);
        }
        if(isStatus){
            emoticons = Emoticons.statusFaces;
            sprites = statusSprites;
        }else{
            emoticons = Emoticons.messageFaces;
            sprites = messageSprites;
        }
        reset();
    }  
    
    /**
     * In both cases the scroll origin resets to the box corner; focus sets scrollSpeed to 6, and
     * losing focus sets it to 0.
     */
    public final void setFocused(boolean focused){
        if(focused){
    		this.scrollX = this.boxX;
    		this.scrollY = this.boxY;
    		this.scrollSpeed = 6;
    	}else{
    		this.scrollX = this.boxX;
    		this.scrollY = this.boxY;
    		this.scrollSpeed = 0;
    	}
    }
    
    // 单行模式，位置和大小固定
    public MessageBox(int type, boolean isStatus, String content, int x, int y, int width, int height, Font font, int color, int maxWidth, int fontSize, int maxLines){
    	// Mode 1 with maxLines -1, so nothing is cut off; scrolling starts at speed 1 and the
    	// status faces are used.
    	mode = 1;
    	this.text = content;  	
		this.boxX = 70;
		this.boxY = 70;
		this.boxWidth = 147;
		this.boxHeight = 25;
		this.font = font;
		this.color = color;
		this.maxLines = -1;
		this.lineHeight = font.getHeight();
		this.lineSpacing = lineHeight+2;
		this.scrollX = 70;
		this.scrollY = 70;
		this.scrollSpeed = 1;
		this.jumpStep = 4;
		this.centered = false;
        iconWidth = 15;
        iconHeight = 15;
        
    	emoticons = Emoticons.statusFaces;   
        if (statusSprites == null) {
        	statusSprites = loadSprites(1);
        }
    	emoticons = Emoticons.messageFaces;
        if (messageSprites == null) {
            messageSprites = loadSprites(2);
        }
        emoticons = Emoticons.statusFaces;
        sprites = statusSprites;
        reset();
    } 
	/**
	 * 加载表情ICON
	 */
	private Sprite[] loadSprites(int type){
		// Returns null when no face table is set.
		if(emoticons ==null || emoticons.length<=0) return null; 
		int size = emoticons.length/2;
		Sprite[]  sprites = null;
		try{
			sprites = new Sprite[size];
			Image sheet = null;
            int xpos = 0, ypos = 0;
            if (type==1) 
            	sheet = Image.createImage("/face/statusface.png");
            else
            	sheet = Image.createImage("/face/messageface.png");
            int  ew = 15, eh = 15; 
            // count is the number of 15-pixel columns in the sheet, and frame i is cut at column
            // i%count, row i/count. With a 150-pixel-wide sheet, frame 13 is cut at (45, 15).
            int count = sheet.getWidth()/ew;
            for (int i = 0; i < size; i++) {
                xpos = i%count*ew;
                ypos = (i/count)*eh;
                Image frame = Image.createImage(sheet, xpos, ypos, ew, eh, 0);
                sprites[i] =  new Sprite(frame,iconWidth,iconHeight);
            }
		}catch(Exception e){
			// Any failure is printed, and the array is returned with the frames not yet cut left
			// null.
			System.out.println("loadAllSprite error:"+e.toString());
		}
        return sprites;
	}

	final void layout(){
		if (mode == 0) {
			// emoji
			int size = emoticons.length/2;

			String rowData = text;
			
			// 行内容容器
			Vector strBuffer = new Vector();
			// 行信息（类型,位移X）
			Vector infoBuffer = new Vector();
			// 当前行X位移
			int currentX = indent;		
			
			// isLimited is set once the maxLines ellipsis is written, and it stops all further
			// output.
			boolean isLimited = false;
			boolean isMatched = false;	
	        
			// 输出格式化 开始符表情
			// The first row counts from the start; every wrap below counts the row it opens.
			lineCount = 1;
			while (!isLimited && rowData != null && rowData.length()>0) {
				//寻找是否有表情字符
				isMatched = false;			
				int iconStart = -1;
				int iconIndex = -1;	
				int pos = -1;	
				// Finds the earliest code in the remaining text. The first hit is taken, and a
				// later i replaces it only at a strictly smaller position, so a tie keeps the
				// lower index. With ':(' at i=0 and ':)' at i=1, "a:)b:(" ends with iconIndex 1
				// and iconStart 1.
				for (int i = 0; i < size; i++) {
					if ((pos = rowData.indexOf(emoticons[i<<1])) > -1) {	
						if (iconIndex < 0 ) {
							isMatched = true;
							iconIndex = i;
							iconStart = pos;
						}
						
						if (iconStart > pos) {
							iconIndex = i;
							iconStart = pos;
						}
					}
				} 
				
				// 扫描并输出表情前的字符
				if (iconStart > 0 && !isLimited) {
					String prevText = rowData.substring(0,iconStart);

                	// Wraps first when not even one full-width character fits after currentX.
                	if (currentX+font.stringWidth("一")>boxWidth) {
                		//换行
                		currentX = 0;
                		lineCount++;
                		// On reaching maxLines the ellipsis becomes the last entry, and break
                		// leaves the while loop.
                		if (maxLines > 0 && lineCount >= maxLines) {
                			strBuffer.addElement(ellipsis);
	                		infoBuffer.addElement(new int[]{-1, 0});
	                		break;
	                	}
                	}
                	
                	// Pieces after the first are placed on fresh lines at x 0.
                	String[] lines = wrapText(prevText,font,currentX,boxWidth);
                	if (lines != null && lines.length > 0 && !isLimited) {
                		for (int j = 0; j < lines.length; j++) {
                			if (j == 0) {
                				infoBuffer.addElement(new int[]{-1, currentX});
                			} else {
                				infoBuffer.addElement(new int[]{-1, 0});
                				//新的一行
                				lineCount++;
                			}   
                			// If the limit is reached with pieces still left, this piece's last
                			// character gives way to the ellipsis. With maxLines 2, lineCount 1
                			// and pieces "abc", "def", "gh", "abc" is kept, lineCount then reaches
                			// 2, the second entry becomes "de...", and "gh" is dropped.
                			if (maxLines > 0 && lineCount >= maxLines && j < lines.length - 1) {
                				if (lines[j].length()==1) {
                					strBuffer.addElement(ellipsis);
                				} else {
                					strBuffer.addElement(lines[j].substring(0, lines[j].length()-1) + ellipsis);
                				}
		                		isLimited = true;
		                		break;
		                	} 
                			strBuffer.addElement(lines[j]);
                		}
                	}
                	// The next output continues from the inherited wrapWidth.
                	currentX = wrapWidth;
				}

				// 输出表情
				if (iconIndex >= 0 && !isLimited) {
					// Moves the icon to a new line when its 15 pixels would pass boxWidth.
					if (currentX + iconWidth > boxWidth) {
	            		//换行
	            		currentX = 0;
	            		lineCount++;
	                	if (maxLines > 0 && lineCount >= maxLines) {
	                		strBuffer.addElement(ellipsis);
	                		infoBuffer.addElement(new int[]{-1, 0});
	                		break;
	                	}
	            	}
					
					strBuffer.addElement(emoticons[iconIndex<<1]);					
					infoBuffer.addElement(new int[]{iconIndex, currentX});
					
					currentX += iconWidth;
					// Drops the text up to and including the code, so the next pass searches only
					// what follows.
					rowData = rowData.substring(iconStart + emoticons[iconIndex<<1].length());
				}
				
				// Checks the room again so the remaining text starts on a new line if needed.
				if (!isLimited && rowData!=null && rowData.length()>0 && currentX + font.stringWidth("一")>boxWidth) {
	        		//换行
	        		currentX = 0;
	        		lineCount++;
	            	if (maxLines > 0 && lineCount >= maxLines) {
	            		strBuffer.addElement(ellipsis);
                		infoBuffer.addElement(new int[]{-1, 0});
                		break;
	            	}
	        	}

				// With no code left, the rest is wrapped in one go, and setting rowData to null
				// ends the loop.
				if (!isMatched && !isLimited) { 
					String[] lines = wrapText(rowData,font,currentX,boxWidth);
					rowData = null;	
					
					if (lines != null && lines.length > 0) {
						for (int j = 0; j < lines.length; j++) {
                			if (j == 0) {
                				infoBuffer.addElement(new int[]{-1, currentX});
                			} else {
                				infoBuffer.addElement(new int[]{-1, 0});
                				lineCount++;
                			}         				
                			if (maxLines > 0 && lineCount >= maxLines && j < lines.length - 1) {
                				if (lines[j].length()==1) {
                					strBuffer.addElement(ellipsis);
                				} else {	                				
                					strBuffer.addElement(lines[j].substring(0, lines[j].length()-1) + ellipsis);
                				}
		                		isLimited = true;
		                		break;
		                	} 
                			strBuffer.addElement(lines[j]);
                		}
					}	                	
					currentX = wrapWidth;
				} 
			}
			
			// min keeps lines and lineInfo the same length.
			int realSize = Math.min(strBuffer.size(),infoBuffer.size());
			lines = new String[realSize];
			lineInfo = new int[realSize][]; 
			contentSize = 0;
			for (int i = 0; i < realSize; i++) {
				lines[i] = (String)strBuffer.elementAt(i);
				lineInfo[i] = (int[])infoBuffer.elementAt(i);
				// Adds one lineSpacing per line start after the first, then one more below for the
				// first line; three lines at spacing 18 give 54.
				if (lineInfo[i][1]==0 && i!=0) {
					contentSize += lineSpacing;
				}
			}
			contentSize += lineSpacing;

		} else if (mode == 1) {
			layoutPlain();
		}
	}

	/**
	 * Puts every piece on one row with no wrapping or limit, placing each text run and icon at the
	 * running x.
	 */
	private void layoutPlain(){
		// emoji
		int size = emoticons.length/2;

		String rowData = text;
		
		// 行内容容器
		Vector strBuffer = new Vector();
		// 行信息（类型,位移X）
		Vector infoBuffer = new Vector();
		// 当前行X位移
		int currentX = 0;
		boolean isMatched = false;		
        
		// 输出格式化 开始符表情
		while (rowData != null && rowData.length()>0) {
			//寻找是否有表情字符
			int iconStart = -1;
			int iconIndex = -1;	
			int pos = -1;
			isMatched = false;	
			for (int i = 0; i < size; i++) {
				if ((pos = rowData.indexOf(emoticons[i<<1])) > -1) {	
					if (iconIndex < 0 ) {
						isMatched = true;
						iconIndex = i;
						iconStart = pos;
					}
					
					if (iconStart > pos) {
						iconIndex = i;
						iconStart = pos;
					}
				}
			} 
			
			// 扫描并输出表情前的字符
			if (iconStart > 0) {
				String prevText = rowData.substring(0,iconStart);

				strBuffer.addElement(prevText);					
				infoBuffer.addElement(new int[]{-1, currentX});
				currentX += font.stringWidth(prevText);
			}

			// 输出表情
			if (iconIndex >= 0) {
				strBuffer.addElement(emoticons[iconIndex<<1]);
				infoBuffer.addElement(new int[]{iconIndex, currentX});
				currentX += iconWidth;
				rowData = rowData.substring(iconStart + emoticons[iconIndex<<1].length());
			}

			if (!isMatched) {
				strBuffer.addElement(rowData);
				infoBuffer.addElement(new int[]{-1, currentX});
				currentX += font.stringWidth(rowData);
				rowData = null;	
			}
		}

		int realSize = Math.min(strBuffer.size(),infoBuffer.size());
		lines = new String[realSize];
		lineInfo = new int[realSize][]; 
		contentSize = 0;
		for (int i = 0; i < realSize; i++) {
			lines[i] = (String)strBuffer.elementAt(i);
			lineInfo[i] = (int[])infoBuffer.elementAt(i);
		}
		// Here contentSize is the row's total width in pixels, not a height.
		contentSize = currentX;
	}

	public final void paint(Graphics graphics) {
		// The caller's clip is saved, narrowed to the box while drawing, and restored before
		// scroll(), so later drawing on the same Graphics is not cut to the box.
		int clipHeight = graphics.getClipHeight();
		int clipWidth = graphics.getClipWidth();
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();    
		graphics.setClip(boxX,boxY,boxWidth,boxHeight);
		graphics.setColor(color);
		graphics.setFont(font);
		if (mode == 0) {
			paintLines(graphics);
		} else if (mode == 1) {
			paintFixed(graphics);
		}
		graphics.setClip(clipX,clipY,clipWidth,clipHeight);
		scroll();
	} 

	public final void scroll(){	
		// After the inherited scroll step, every face sprite moves to its next frame.
		super.scroll();
		if (sprites!=null && sprites.length>0) {
			for (int i = 0; i < sprites.length; i++ ){
				sprites[i].nextFrame();
			} 
		}
	}

	final void paintLines(Graphics g){
		int tempY = scrollY;
		if (lines != null && lines.length > 0) {
			int lineSize = lines.length;
			for (int i = 0; i < lineSize; i++) {
				// tempY starts at scrollY and moves down one lineSpacing at each line start.
				if (lineInfo[i][1]==0 && i!=0) {
					tempY += lineSpacing;
				}
				// Lines more than 20 pixels above the box, or above -30, are skipped. Drawing
				// stops at the first line starting below the box or below y 320.
				if (tempY < -30) continue; 
				if (tempY < boxY-20) continue;
				if (tempY > 320) break;
				if (tempY > boxY + boxHeight) break;
				if (lineInfo[i][0] == -1) { 
					g.drawString(lines[i],scrollX + lineInfo[i][1],tempY,Graphics.TOP|Graphics.LEFT);
	            } else {
	            	// Icons are centred on the line: with lineHeight 19 and iconHeight 15 they sit
	            	// 2 pixels below the text top.
	            	sprites[lineInfo[i][0]].setPosition(scrollX + lineInfo[i][1],tempY+(lineHeight-iconHeight)/2);
	                sprites[lineInfo[i][0]].paint(g);
	            }
			}
		}
	}
	
	final void paintFixed(Graphics g){
		// Draws every piece on the single row at scrollY and stops at the first piece that would
		// start past x 240.
		int tempX, tempY = scrollY;
		if (lines != null && lines.length > 0) {
			int lineSize = lines.length;
			for (int i = 0; i < lineSize; i++) {
				tempX = scrollX + lineInfo[i][1];
				if (tempX > 240) break;
				if (lineInfo[i][0] == -1) { 
					g.drawString(lines[i],tempX,tempY,Graphics.TOP|Graphics.LEFT);
	            } else {
	            	sprites[lineInfo[i][0]].setPosition(tempX,tempY+(lineHeight-iconHeight)/2);
	                sprites[lineInfo[i][0]].paint(g);
	            }	                
			}
		}
	}
}
