/*
 * Wraps text into screen-width lines and shows a window of them that the user steps through.
 * setText wraps the string with wrapText, returns to the first line and sizes the window from the
 * screen height. draw paints the window starting at pageIndex, and scroll, called each frame with
 * the two key states, moves it with a hold delay. canForward and canBackward are recomputed after
 * each change, and canPage reports when the last line is in view. setText must run before draw or
 * scroll, since both read lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager
{
	private int pageIndex;          // current page (line) index
    private String lines[];         // wrapped lines cache
    private int holdCounter;        // key repeat delay
    private boolean canForward;     // enable forward stepping after hold
    private boolean canBackward;    // enable backward stepping after hold
    private int rows;               // lines that fit on the screen
	/**
	 * These marks are added without a width check, so a width wrap never starts a line with one of
	 * them; the mark stays at the end of the line before.
	 */
	private static final char[] breakChars = {
     		'。', '，', '！', '：', '；', '？'
     	};

	 /**
	  * Scans one character at a time, since start always trails i by one. A '|' or newline ends a
	  * line. A '^' is never kept in the text but marks a preferred break, and markerCount corrects
	  * its position for carets already dropped. After a '<', width counts only the text past '>',
	  * or the width less "<H>" while the tag is still open. When the width reaches w before the
	  * end, the line breaks at the marked spot, or else before the last character. Substring
	  * errors are swallowed.
	  */
	 private String[] wrapText(String str, int w) {
	        int wrapPosOnLine = 0, lineStartIndex = 0, markerCount = 0;
	        
	        // keep an 8 pixel margin
	        if(w > 8)
	        w -= 8;
	
	        int start = 0;
	        String tempWord = "";
	        Vector vLines = new Vector();
	        boolean isTag = false;
	        boolean check = false;
	        
	        String word;
	        outer:
	        for(int i = 0; i >= 0 && i < str.length(); ) {
	            i++;
	            word = str.substring(start, i);
	            
	            if( word.equals("^") ) {
	                if(check)
	                    markerCount++;
	                else
	                    check = true;
	                wrapPosOnLine = start - lineStartIndex;
	            }
	            else if( word.equals("|") || word.equals("\n")) {
	                check = false;
	                wrapPosOnLine = 0;
	                markerCount = 0;
	                lineStartIndex = i;
	                vLines.addElement(tempWord);
	                tempWord = "";
	                isTag = false;
	            }
	            else {
	                tempWord += word;
	                if(word.equals("<")){
	                    isTag = true;
	                    start = i;
	                    if(i == str.length())
	                        vLines.addElement(tempWord);
	                    continue;
	                }
	                for(int n = 0; n < breakChars.length; n++) {
	                    if(word.charAt(0) == breakChars[n]){
	                        start = i;
	                        if(i == str.length())
	                            vLines.addElement(tempWord);
	                        continue outer;
	                    }
	                }
	            }
	
	            int curStrWidth = Engine.font.stringWidth(tempWord);
	            
	            if(isTag) {
	                    curStrWidth -= Engine.font.stringWidth("<H>");
	                    int pos;
	                    if((pos = tempWord.indexOf(">")+1) < tempWord.length())
	                        curStrWidth = Engine.font.stringWidth(tempWord.substring(pos));
	            }
	        
	        // On a 240-pixel screen w is 232, so a line breaks once its measured width reaches
	        // 232.
	        if(curStrWidth >= w && i < str.length()) {
	            if(wrapPosOnLine == 0) {
	                try{
	                    vLines.addElement(tempWord.substring(0, tempWord.length()-1));
	                    tempWord = tempWord.substring(tempWord.length()-1);
	                    lineStartIndex = i-1;
	                }catch(Exception e){}
	                check = false;
	                markerCount = 0;
	            }else{
	                try{
	                    int pos = wrapPosOnLine-markerCount;
	                    vLines.addElement(tempWord.substring(0, pos));
	                    tempWord = tempWord.substring(pos);
	                    lineStartIndex += pos;
	                }catch(Exception e){}
	                wrapPosOnLine = 0;
	            }
	            isTag = false;
	        }
	        else if(i == str.length() ){
	            vLines.addElement(tempWord);
	        }
	        start = i;
	          
	    }
	    String[] returnTempWord = new String[vLines.size()];
	    vLines.copyInto(returnTempWord);
	    return returnTempWord;
	}

	// ── public API ─────────────────────────────────

    public final void setText(String str) {
        lines = wrapText(str, Engine.screenWidth);
        pageIndex = 0;
        // Screen height less the soft-key cell height in frames[2][0][3] (set by
        // GameScreen.loadAssets) and 8 pixels, in whole font lines; e.g. (320 - 20 - 8) / 16 = 18.
        rows = (Engine.screenHeight - Engine.frames[2][0][3] - 8) / Engine.fontHeight;
        updateSteps();
    }

    // Stepping is allowed forward while text lies below the screen and back while above it.
    private void updateSteps() {
        canForward = pageIndex + rows < lines.length;
        canBackward = pageIndex > 0;
    }

    public final void draw(Graphics g, int x, int y) {
        for (int i = pageIndex; i < lines.length && i < pageIndex + rows; i++)
            g.drawString(lines[i], x, y + (i - pageIndex) * Engine.fontHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final void scroll(boolean fwd, boolean back) {
        if (fwd) {
            // A held key steps once at holdCounter 5, counts down through 4 to 1 without moving,
            // then steps on every call once it reaches 0. Releasing both keys resets it to 5.
            if (canForward && (holdCounter == 5 || holdCounter == 0))
                pageIndex++;
            if (holdCounter > 0)
                holdCounter--;
        } else if (back) {
            if (canBackward && (holdCounter == 5 || holdCounter == 0))
                pageIndex--;
            if (holdCounter > 0)
                holdCounter--;
        } else {
            holdCounter = 5;
        }
        updateSteps();
    }

    /**
     * True once no text remains below the window, including when every line fits at once.
     */
    public final boolean canPage() {
        return !canForward;
    }

}
