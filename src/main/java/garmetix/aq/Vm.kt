package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class Vm(val A: AC, p: ViewGroup) : View(A) {
    var dx = 0f

    init {
        // Adds itself to p, so callers must not add it again. A second addView throws because the
        // view already has a parent.
        p.addView(this); setFocusable(false)

        setOnClickListener {
            // Requires nct to be exactly true and a press in the right 28%, where "count"
            // is drawn at 0.76 width.
            if (nct == true && dx > width*0.72f) {
                fec(A)
                invalidate()
            } else if (rl.isNotEmpty()) {
                // Clearing U.hgo stops vpt from showing the tip again.
                U.hgo = false
                A.sw1()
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
        val color =  if(msg !== "No Results" && msg !== "")
                        when {
                            mrs > 0 -> colors.g
                            mrs < 0 -> colors.w
                            else -> colors.t
                        }
                    else
                        colors.u

        P(
            f = if(msg === "Please enter keywords or apply filters" || msg === "Please enter keywords or select individual categories")
                                F.i else
                                if(mrs > 0) F.f else F.r, c = color)

        // Trailing spaces leave room for the symbol drawn after the message
        val text = msg + when {
            // Padding widens the measured text, so the centred message shifts left and leaves room
            // for the symbols.
            nct != null -> "     "
            mrs > 0 -> "       "
            else -> ""
        }
        val w = P.t.measureText(text)
        canvas.drawText(
            text,
            width / 2 - w / 2,
            height / 2 + scale * 0.335f,
            P.t
        )

        // Drawn only on A.vm. The offset from the text end is 0.4, 0.85 or 1 scale units.
        if(mrs > 0 && this == A.vm)
            sgo(
                canvas,
                width/2+w/2-scale * (if (nct != null) 0.4f else if(mrs > 1) 0.85f else 1f),
                height/2f
            )

        if(nct != null) {
            sGreater(canvas, width/2-w/2-scale*0.75f, 0.49f*height)
            // Shows "count" when true and "..." when false.
            if (nct == true)
                canvas.text("count", 0.76f*width, 0.5f*height, f = F.i)
            else
                canvas.text("...", 0.76f*width, 0.5f*height, f = F.i)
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
