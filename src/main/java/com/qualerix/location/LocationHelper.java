/*
 * Static plane-geometry helpers on ArcGIS Point values: Euclidean distance, the foot of a
 * perpendicular, a clockwise bearing between two points, and conversion of scaled relative
 * coordinates to absolute ones around a shared, settable origin.
 */
package com.qualerix.location;

import com.esri.core.geometry.Point;

public class LocationHelper {

    /**
     * Static, so setOrginPoint changes the origin for every later calculateXY call in the process.
     */
    private static Point orginPoint = new Point(11587000,3583300);

    public static void setOrginPoint(Point orginPoint) {
        LocationHelper.orginPoint = orginPoint;
    }

    /**
     * 计算两个坐标点的距离，无效时返回-1
     */
    public static double getDistance(Point p1, Point p2){
        double distance = -1.0;
        // A null or empty point on either side yields -1, so callers must treat a negative result
        // as no distance.
        if(p2 == null || p1 == null || p2.isEmpty() || p1.isEmpty()){
           return distance;
        }else {
        distance = Math.sqrt(  Math.pow(p2.getY() - p1.getY(),2) + Math.pow(p2.getX() - p1.getX(),2)) ;
        }
        return distance;
    }


    /**
     * 计算点到直线的垂足
     * @param p1 直线起点
     * @param p2 直线终点
     * @param p3 投影
     * @return 矫正垂足
     */
    public static Point calProjectivePoint(Point p1, Point p2, Point p3){
        // A vertical line would divide by zero below, so the foot takes the line's x and p3's y.
        if(p2.getX() == p1.getX()){
            return new Point(p1.getX(), p3.getY());
        }
        double k = (p2.getY() - p1.getY())/(p2.getX() - p1.getX());
        // A horizontal line: the foot keeps p3's x and takes the line's y.
        if(k == 0){
            return new Point(p3.getX(), p1.getY());
        }
        // Closed form of intersecting the line with the perpendicular of slope -1/k through p3;
        // e.g. p1=(0,0), p2=(1,1), p3=(2,0) gives a=2, b=2, foot (1,1).
        double a = k * k * p1.getX() + (p3.getY() - p1.getY()) * k + p3.getX();
        double b = k * k + 1;
        double footX = a/b;
        double footY = k * (footX - p1.getX()) + p1.getY();
        return new Point(footX,footY);
    }

    /**
     * 计算从p0指向p1的方向角（度），两点重合时返回-1
     */
    public static double calDirection(Point p0, Point p1){
        double dx = p1.getX() - p0.getX();
        // y is negated so the bearing runs clockwise from the direction of decreasing y; e.g.
        // p0=(0,0), p1=(1,-1) gives dx=1, dy=1, bearing 45.
        double dy = -(p1.getY() - p0.getY());
        double direction = -1;
        if(dx == 0 && dy ==0 )
            return direction;
        if(dx > 0 && dy > 0)
        {
            direction  = Math.toDegrees(Math.atan(dx/dy));
        }else if(dx <0 && dy >0){
            direction = 360 - Math.toDegrees(Math.atan(-dx/dy));
        }else if(dx < 0 && dy <0){
            direction  = 180 + Math.toDegrees(Math.atan(dx/dy));
        }else if(dx > 0 && dy < 0){
            direction  = 180 - Math.toDegrees(Math.atan(dx/-dy));
        }
        // The quadrant branches above skip any zero delta, so these axis cases set 0, 90, 180 or
        // 270 instead.
        if(dy == 0){
            if(dx > 0)
                direction = 90;
            else {
                direction = 270;
            }
        }else if(dx == 0){
            if(dy >0)
                direction = 0;
            else{
                direction = 180;
            }
        }
        return direction;
    }

    /**
     * 相对坐标缩小10000倍后加上原点坐标
     */
    public static Point calculateXY(float x,float y){
       // Each unit of x or y adds 1/10000 to the origin; e.g. x=5000 adds 0.5.
       return new Point(orginPoint.getX() + x/10000.0f,orginPoint.getY() + y/10000.0f);
    }
}
