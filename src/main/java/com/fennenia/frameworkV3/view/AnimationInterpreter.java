/*
 * Eases a value from start to end with speed falling linearly to zero, polled by calling Next and
 * reading Cur.
 */
package com.fennenia.frameworkV3.view;

public class AnimationInterpreter {

    float start, distance, end, current, duration, speed;
    long startTime;    
    int direction;
    
    public AnimationInterpreter(float start, float end, float speed){
        this.start = start;
        this.distance = end - start;
        this.current = start;
        this.end = end;
        // Duration 2*|distance|/speed makes the path land exactly on end; e.g. 0 to 100 at speed
        // 200 takes 1 s and reaches 75 after 0.5 s.
        this.duration = 2.0f*Math.abs((start-end)/speed);  
        this.speed = speed;
        startTime = System.currentTimeMillis();
        direction = distance > 0 ? 1 : -1;
    }
    
    public float Cur(){  
        return current;
    }
    
    public boolean Next(){
        float t = (System.currentTimeMillis() - startTime) / 1000f;
        if( t >= duration ){
            current = end;
            return false;
        }
        current = start + (speed*t + (-speed*t)*t/(2*duration)) * direction;
        return true;
    }

}
