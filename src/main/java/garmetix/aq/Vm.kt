package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class Vm(val A: AppActivity, p: ViewGroup) : View(A) {
    var dx = 0f

    init {
        // Adds itself to p, so callers must not add it again. A second addView throws because the
        // view already has a parent.
        p.addView(this); setFocusable(false)

        setOnClickListener {
            // Requires countPending to be exactly true and a press in the right 28%, where "count"
            // is drawn at 0.76 width.
            if (countPending == true && dx > width*0.72f) {
                fetchResults(A)
                invalidate()
            } else if (resultList.isNotEmpty()) {
                // Clearing hintGo stops vpt from showing the tip again.
                settings.hintGo = false
                showResults(A)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The height is fixed at 3 scaled units, while the width takes the full spec size.
        val desiredHeight = scaled(3f)
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val color =  if(message !== "No Results" && message !== "")
                        when {
                            messageCount > 0 -> colors.positiveColor
                            messageCount < 0 -> colors.negativeColor
                            else -> colors.textColor
                        }
                    else
                        colors.emptyColor

        paintText(
            font = if(message === "Please enter keywords or apply filters" || message === "Please enter keywords or select individual categories")
                                Fonts.italic else
                                if(messageCount > 0) Fonts.fixed else Fonts.regular, color = color)

        // Trailing spaces leave room for the symbol drawn after the message
        val text = message + when {
            // Padding widens the measured text, so the centred message shifts left and leaves room
            // for the symbols.
            countPending != null -> "     "
            messageCount > 0 -> "       "
            else -> ""
        }
        val w = Paints.text.measureText(text)
        canvas.drawText(
            text,
            width / 2 - w / 2,
            height / 2 + scale * 0.335f,
            Paints.text
        )

        // Drawn only on A.messageView. The offset from the text end is 0.4, 0.85 or 1 scale units.
        if(messageCount > 0 && this == A.messageView)
            sgo(
                canvas,
                width/2+w/2-scale * (if (countPending != null) 0.4f else if(messageCount > 1) 0.85f else 1f),
                height/2f
            )

        if(countPending != null) {
            sGreater(canvas, width/2-w/2-scale*0.75f, 0.49f*height)
            // Shows "count" when true and "..." when false.
            if (countPending == true)
                canvas.text("count", 0.76f*width, 0.5f*height, f = Fonts.italic)
            else
                canvas.text("...", 0.76f*width, 0.5f*height, f = Fonts.italic)
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the press position is kept, so a finger that slides still decides by where it went
        // down.
        if(event.action == MotionEvent.ACTION_DOWN) {
            dx = event.x
        }
        return super.onTouchEvent(event)
    }
}
